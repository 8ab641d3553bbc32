// Stands in for Google's code scanner, a device: its screen reads the next code held up.
package com.google.mlkit.vision.codescanner

import android.content.Context
import com.google.mlkit.vision.barcode.common.Barcode

class GmsBarcodeScannerOptions {
  class Builder {
    fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = this

    fun build() = GmsBarcodeScannerOptions()
  }
}

object GmsBarcodeScanning {
  // What a person holds up, in turn; null: backing out.
  val shown = ArrayDeque<Barcode?>()

  fun getClient(context: Context, options: GmsBarcodeScannerOptions) = GmsBarcodeScanner()
}

class GmsBarcodeScanner {
  fun startScan() = with(GmsBarcodeScanning.shown) { Task(isEmpty(), removeFirstOrNull()) }
}

// Settled when made: a code succeeds, a null cancels; with nothing held up it stays pending.
class Task<T : Any>(private val pending: Boolean, private val result: T?) {
  fun addOnSuccessListener(listener: (T) -> Unit) = apply { if (result != null) listener(result) }

  fun addOnCanceledListener(listener: () -> Unit) = apply { if (!pending && result == null) listener() }

  // The screen never fails here.
  fun addOnFailureListener(listener: (Exception) -> Unit) = this
}
