/*
 * Reads codes from the back camera's preview and sends each one new to scannedCodes as onScan.
 */
package expo.modules.mentorworldscanner

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.views.ExpoView
import unnamed.MentorworldScannerModule

/**
 * The camera hands each preview frame to onPreviewFrame; torch and square keep the last requested
 * settings.
 */
class MentorworldScannerView(context: Context, appContext: AppContext) : ExpoView(context, appContext), Camera.PreviewCallback {
  private val onScan by EventDispatcher()
  private val onError by EventDispatcher()
  private var camera: Camera? = null
  private var torch = false
  private var square = false

  fun setActive(active: Boolean) {
    // Releasing first means a repeated true reopens the camera rather than holding two.
    camera?.release()
    camera = null
    if (active) try {
      camera = Camera.open().apply {
        setPreviewTexture(SurfaceTexture(0))
        setPreviewCallback(this@MentorworldScannerView)
        startPreview()
      }
      // Flash mode belongs to each opened camera, so the stored torch choice is applied again.
      setTorch(torch)
    } catch (e: RuntimeException) {
      onError(mapOf("message" to e.message))
    }
  }

  fun setTorch(on: Boolean) {
    torch = on
    camera?.run { parameters = parameters.apply { flashMode = if (on) "torch" else "off" } }
  }

  fun setSquare(on: Boolean) {
    square = on
    requestLayout()
  }

  /**
   * Square mode reuses the width spec for the height, so a view exactly 300 wide also measures 300
   * high.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
    super.onMeasure(widthMeasureSpec, if (square) widthMeasureSpec else heightMeasureSpec)

  override fun onPreviewFrame(data: ByteArray, camera: Camera) {
    // Reads the first width*height bytes, the luminance plane of the default NV21 preview, as one
    // uncropped image.
    val source = camera.parameters.previewSize.run { PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false) }
    try {
      val text = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
      // add is true only for text not yet in the set, so a code held in view fires onScan once.
      if (MentorworldScannerModule.scannedCodes.add(text)) onScan(mapOf("data" to text))
    } catch (e: ReaderException) {
      // No code in this frame
    }
  }
}
