package concurrent

import java.util.concurrent.atomic.AtomicInteger

/**
 * A count shared by the plugins.
 */
class Counter : AtomicInteger() {
    override fun toByte(): Byte = get().toByte()

    override fun toShort(): Short = get().toShort()

    companion object {
        /** the shared instance, made on first use */
        var instance: Counter? = null
    }
}
