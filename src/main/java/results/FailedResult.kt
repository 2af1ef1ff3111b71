package results

/**
 * A result that holds the exception of a failed call.
 */
class FailedResult(@JvmField val exception: Throwable)
