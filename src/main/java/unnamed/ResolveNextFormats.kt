/*
 * Takes the controller's next format names, resolves them under formatsKey, and delivers the
 * result.
 */
package unnamed

internal suspend fun resolveNextFormats(callback: ResultCallback, state: ScannerState, formatsKey: Int, controller: ScanController) {
    val formatNames = controller.valueSource.next()
    val resolvedFormats = state.resolver.value.resolve(formatsKey, formatNames)
    callback.deliver(resolvedFormats)
}
