package streams

/**
 * A sink of bytes: writes [count] bytes of [buffer] from [offset].
 */
fun interface SinkStream {
    fun write(buffer: ByteArray, offset: Int, count: Int)
}
