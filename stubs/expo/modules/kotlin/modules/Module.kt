// Stands in for the Expo modules runtime's module and its definition.
package expo.modules.kotlin.modules

import android.app.Activity
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.Queues
import kotlin.reflect.KClass

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinition
}

class OnActivityResultPayload(val resultCode: Int)

// Keeps each declared thing under its name, for the app to look up and call.
class ModuleDefinition(body: ModuleDefinition.() -> Unit) : HashMap<String, Any>() {
  init { body() }

  fun Name(name: String) = put("Name", name)

  fun Function(name: String, body: () -> Any?) = put(name, body)

  fun <P> AsyncFunction(name: String, body: (P, Promise) -> Unit) = apply { put(name, body) }

  // The app calls everything on its main thread.
  fun runOnQueue(queue: Queues) = this

  fun View(viewClass: KClass<*>, body: () -> Unit) = body()

  fun <T, P> Prop(name: String, body: (T, P) -> Unit) = put(name, body)

  fun Events(vararg names: String) = put("Events", names)

  fun OnActivityEntersBackground(body: () -> Unit) = put("OnActivityEntersBackground", body)

  fun OnActivityEntersForeground(body: () -> Unit) = put("OnActivityEntersForeground", body)

  fun OnActivityResult(body: (Activity, OnActivityResultPayload) -> Unit) = put("OnActivityResult", body)
}
