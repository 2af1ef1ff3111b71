package events

import java.io.Serializable

/**
 * Takes the events a plugin sends to its listeners.
 */
interface EventSink {
    fun sendEvent(event: Serializable?)

    fun sendMethodEvent(methodName: String, eventMap: HashMap<String, Any>)
}
