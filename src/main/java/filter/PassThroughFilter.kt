package filter

/**
 * Lets a web request through, possibly replaced by another one.
 */
fun interface PassThroughFilter {
    fun passThrough(request: WebRequest): WebRequest
}
