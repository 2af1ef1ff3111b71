package filter

/**
 * A web request handed through a [PassThroughFilter].
 */
interface WebRequest
