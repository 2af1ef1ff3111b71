package streams

/**
 * A source of bytes: reads up to [count] bytes into [buffer] at [offset] and answers how many it read.
 */
fun interface SourceStream {
    fun read(buffer: ByteArray, offset: Int, count: Int): Int
}
