package result

/**
 * Wraps the result of a successful channel call.
 */
object ResultWrapper {
    /** The one-element list holding [result]. */
    fun success(result: Any?): List<Any?> = listOf(result)
}
