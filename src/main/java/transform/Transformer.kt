package transform

/**
 * Turns a value of type [T] into one of type [R].
 */
fun interface Transformer<T, R> {
    fun apply(p0: T): R
}
