/*
 * Exposes an Expo module that runs the Google code scanner and returns its results to JavaScript.
 * The scan function keeps its promise in currentPromise, so either the scanner listeners or a
 * cancelled activity result can settle it; each clears the field when it does. googleScan is a
 * variant that limits scanning to a list of formats, runs on the main queue and rejects on cancel
 * instead of resolving. barcodeFormats translates names to ML Kit constants and back.
 */
package unnamed

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import expo.modules.kotlin.Promise
import expo.modules.kotlin.Queues
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.mentorworldscanner.MentorworldScannerView

class MentorworldScannerModule : Module() {
  // Promise of the scan that is still waiting for a result
  private var currentPromise: Promise? = null

  companion object {
    /**
     * Insertion-ordered set that this module only clears, whenever the activity goes to background
     * or foreground.
     */
    val scannedCodes = LinkedHashSet<String>()

    /**
     * Read in both directions: by name to build scanner options, and by constant value to name a
     * scanned format. A format missing here comes back with a null type.
     */
    val barcodeFormats = mapOf(
      "ean13" to Barcode.FORMAT_EAN_13,
      "ean8" to Barcode.FORMAT_EAN_8,
      "upc_a" to Barcode.FORMAT_UPC_A,
      "upc_e" to Barcode.FORMAT_UPC_E,
      "code128" to Barcode.FORMAT_CODE_128,
      "code39" to Barcode.FORMAT_CODE_39,
      "code93" to Barcode.FORMAT_CODE_93,
      "itf14" to Barcode.FORMAT_ITF,
      "codabar" to Barcode.FORMAT_CODABAR,
      "qr" to Barcode.FORMAT_QR_CODE,
      "pdf417" to Barcode.FORMAT_PDF417,
      "aztec" to Barcode.FORMAT_AZTEC,
      "datamatrix" to Barcode.FORMAT_DATA_MATRIX
    )
  }

  override fun definition() = ModuleDefinition {
    Name("MentorworldScanner")

    Function("hasGooglePlayServices") {
      val context = appContext.reactContext ?: throw Exceptions.ReactContextLost()
      val availability = GoogleApiAvailability.getInstance()
      // Any status other than SUCCESS, such as missing or outdated services, yields false.
      availability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    AsyncFunction("scan") { formatName: String, promise: Promise ->
      val context = appContext.reactContext ?: throw Exceptions.ReactContextLost()
      val builder = GmsBarcodeScannerOptions.Builder()

      // An unknown name leaves the builder unrestricted, so the scanner accepts every format.
      val format = barcodeFormats[formatName]
      if (format != null) {
        builder.setBarcodeFormats(format)
      }

      val gmsScanner = GmsBarcodeScanning.getClient(context, builder.build())
      // Kept so OnActivityResult can settle this promise if the scanner activity is cancelled.
      currentPromise = promise

      gmsScanner.startScan()
        .addOnSuccessListener { barcode ->
          currentPromise = null
          promise.resolve(
            mapOf(
              "data" to barcode.rawValue,
              "type" to barcodeFormats.entries.firstOrNull { it.value == barcode.format }?.key,
              "cancelled" to false
            )
          )
        }
        .addOnCanceledListener {
          // A cancel resolves with cancelled set to true instead of rejecting, so callers check
          // the flag.
          currentPromise?.resolve(
            mapOf(
              "data" to null,
              "type" to null,
              "cancelled" to true
            )
          )
          currentPromise = null
        }
        .addOnFailureListener { e ->
          currentPromise = null
          promise.reject(CodedException("ERR_SCAN_FAILED", e.message ?: "Unknown error", e))
        }
    }

    View(MentorworldScannerView::class) {
      // A null prop falls back to false, so clearing a prop in JavaScript turns the feature off.
      Prop("active") { view: MentorworldScannerView, active: Boolean? -> view.setActive(active ?: false) }
      Prop("torch") { view: MentorworldScannerView, torch: Boolean? -> view.setTorch(torch ?: false) }
      Prop("square") { view: MentorworldScannerView, square: Boolean? -> view.setSquare(square ?: false) }

      Events("onScan", "onError")
    }

    AsyncFunction("googleScan") { types: List<String>, promise: Promise ->
      val formats = types.mapNotNull { barcodeFormats[it] }

      try {
        val context = appContext.reactContext ?: throw Exceptions.ReactContextLost()
        val options = GmsBarcodeScannerOptions.Builder()
          .setBarcodeFormats(formats.first(), *formats.drop(1).toIntArray())
          .build()

        val scanner = GmsBarcodeScanning.getClient(context, options)
        scanner.startScan()
          .addOnSuccessListener { barcode ->
            promise.resolve(
              mapOf(
                "data" to barcode.rawValue,
                "type" to barcodeFormats.entries.firstOrNull { it.value == barcode.format }?.key
              )
            )
          }
          .addOnFailureListener { e ->
            promise.reject(CodedException("ERR_SCAN_FAILED", e.message ?: "Unknown error", e))
          }
          .addOnCanceledListener {
            promise.reject(CodedException("ERR_SCAN_CANCELLED", "Scan cancelled", null))
          }
      } catch (e: Throwable) {
        promise.reject("ERR_SCAN_FAILED", e.message, e)
      }
    }.runOnQueue(Queues.MAIN)

    OnActivityEntersBackground {
      scannedCodes.clear()
    }

    OnActivityEntersForeground {
      scannedCodes.clear()
    }

    OnActivityResult { _, activityResult ->
      if (activityResult.resultCode == Activity.RESULT_CANCELED) {
        currentPromise?.resolve(
          mapOf(
            "data" to null,
            "type" to null,
            "cancelled" to true
          )
        )
        // Cleared after resolving, so a later activity result cannot settle the same promise
        // twice.
        currentPromise = null
      }
    }
  }
}
