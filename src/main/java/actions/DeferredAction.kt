package actions

/**
 * An action run later, answering its result.
 */
fun interface DeferredAction {
    fun invoke(): Any?
}
