// Stands in for the Expo modules runtime's app context, queues and promise.
package expo.modules.kotlin

import android.content.Context
import expo.modules.kotlin.exception.CodedException

class AppContext(val reactContext: Context?)

enum class Queues { MAIN }

class Promise {
  var settled: Any? = "pending"

  fun resolve(value: Any?) { settled = value }

  fun reject(code: String, message: String?, cause: Throwable?) { settled = code }

  fun reject(exception: CodedException) = reject(exception.code, exception.message, exception.cause)
}
