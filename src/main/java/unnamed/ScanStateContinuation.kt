/*
 * Takes the controller's next format names, resolves them under formatsKey, and delivers the
 * result.
 */
package unnamed

internal suspend fun scanStateContinuation(continuation: ResultCallback, state: ScannerState, formatsKey: Int, function: ScanController) {
    val formatNames = function.valueSource.next()
    val resolvedFormats = state.resolver.value.resolve(formatsKey, formatNames)
    continuation.deliver(resolvedFormats)
}
