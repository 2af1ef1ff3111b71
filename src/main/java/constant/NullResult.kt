package constant

/**
 * The answer of a call that returns nothing.
 */
enum class NullResult {
    INSTANCE
}
