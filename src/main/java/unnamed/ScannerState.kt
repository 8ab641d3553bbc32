// The types that resolveNextFormats takes.
package unnamed

class ScanController(val valueSource: Iterator<List<String>>)

class ScannerState(val resolver: Lazy<FormatResolver>)

class FormatResolver : HashMap<Int, List<Int>>() {
  /**
   * Unknown names are dropped, and the list replaces any earlier one under key; ["ean13", "x"]
   * gives one format if x has no entry.
   */
  fun resolve(key: Int, names: List<String>) = names.mapNotNull { MentorworldScannerModule.barcodeFormats[it] }.also { put(key, it) }
}

fun interface ResultCallback {
  fun deliver(formats: List<Int>)
}
