package webview

import messaging.ChannelCodec
import java.io.Serializable
import java.nio.ByteBuffer

/**
 * Keeps the objects that channel messages name by id.
 */
class ApiRegistrar {
    private val instances = HashMap<Long, Any>()

    fun addInstance(instance: Any, id: Long) {
        instances[id] = instance
    }

    fun getInstance(id: Long): Any? = instances[id]

    /** A DefaultCodec whose decoded list elements that are InstanceIds become the registered instances. */
    fun codec(): ChannelCodec = object : DefaultCodec() {
        override fun decodeMessage(message: ByteBuffer?): Any? {
            val decoded = super.decodeMessage(message)
            if (decoded !is List<*>) {
                return decoded
            }
            return decoded.map { if (it is InstanceId) getInstance(it.id) else it }
        }
    }

    /**
     * Names a registered object in a message.
     */
    class InstanceId(@JvmField val id: Long) : Serializable
}
