/*
 * Runs MentorworldScannerModule's definition under Robolectric the way the app would, against
 * stubbed Play services, code scanner and Expo runtime. call looks up an entry by name and reports
 * what its promise settled to. scans fakes an installed Play services package and queues two
 * codes. The tests check results, cancels and failures, then feed the scanner view a rendered QR
 * frame.
 */
package unnamed

import android.app.Activity
import android.content.pm.PackageInfo
import android.hardware.Camera
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.OnActivityResultPayload
import expo.modules.mentorworldscanner.MentorworldScannerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The example app, run(), and the tests.
@RunWith(RobolectricTestRunner::class)
class MentorworldScannerModuleTest {
  private val application = RuntimeEnvironment.getApplication()
  private val module = MentorworldScannerModule().apply { appContext = AppContext(application) }
  private val definition = module.definition()

  // As JavaScript calls what the definition keeps
  private fun call(name: String, vararg args: Any?): Any? {
    val declared = definition.getValue(name)
    if (declared is Function0<*>) return declared()
    // Two-argument entries get the first argument and either the second one or this promise; view
    // props pass the view and a value, leaving this promise pending.
    val promise = Promise()
    (declared as (Any?, Any?) -> Unit)(args[0], args.getOrElse(1) { promise })
    return promise.settled
  }

  private fun scans(): List<Any?> {
    shadowOf(application.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
    // Queued codes are read in turn: scan takes the QR code, googleScan the EAN-13.
    GmsBarcodeScanning.shown += listOf(Barcode("hello", Barcode.FORMAT_QR_CODE), Barcode("4006381333931", Barcode.FORMAT_EAN_13))
    return listOf(call("hasGooglePlayServices"), call("scan", "qr"), call("googleScan", listOf("ean13", "ean8")))
  }

  @Test
  fun run() = scans().forEach(::println)

  @Test
  fun functions() {
    assertEquals(listOf(true, mapOf("data" to "hello", "type" to "qr", "cancelled" to false), mapOf("data" to "4006381333931", "type" to "ean13")), scans())
    // A queued null makes the next scanner task cancel.
    GmsBarcodeScanning.shown += null
    assertEquals("ERR_SCAN_CANCELLED", call("googleScan", listOf("ean13")))
    assertEquals("ERR_SCAN_FAILED", call("googleScan", listOf<String>()))
    val pending = Promise()
    // Nothing is queued, so the scanner task stays pending and only the cancelled activity result
    // settles this promise.
    call("scan", "qr", pending)
    call("OnActivityResult", Activity(), OnActivityResultPayload(Activity.RESULT_CANCELED))
    assertEquals(mapOf("data" to null, "type" to null, "cancelled" to true), pending.settled)
    shadowOf(application.packageManager).removePackage("com.google.android.gms")
    assertEquals(false, call("hasGooglePlayServices"))
  }

  @Test
  fun view() {
    val events = mutableListOf<Any>()
    val view = MentorworldScannerView(application, module.appContext).apply { onEvent = { name, data -> events += name to data } }
    call("active", view, true)
    call("torch", view, true)
    val camera = Camera.open()
    assertEquals("torch", camera.parameters.flashMode)
    val code = camera.parameters.previewSize.run { MultiFormatWriter().encode("hello", BarcodeFormat.QR_CODE, width, height) }
    // One byte per pixel, with index it at x = it % width and y = it / width: 0 (dark) for set
    // modules, -1 (0xFF, white) otherwise; at width 100, index 250 is (50, 2).
    val frame = ByteArray(code.width * code.height) { if (code[it % code.width, it / code.width]) 0 else -1 }
    // The repeated frame is expected to add no event; after the foreground call the same code
    // counts again, giving two.
    repeat(2) { view.onPreviewFrame(frame, camera) }
    call("OnActivityEntersForeground")
    view.onPreviewFrame(frame, camera)
    assertEquals(List(2) { "onScan" to mapOf("data" to "hello") }, events)
  }
}
