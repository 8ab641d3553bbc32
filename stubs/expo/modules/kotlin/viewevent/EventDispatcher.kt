// Stands in for the Expo modules runtime's view event dispatcher.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class EventDispatcher {
  operator fun getValue(view: ExpoView, property: KProperty<*>) = { payload: Map<String, Any?> -> view.onEvent(property.name, payload) }
}
