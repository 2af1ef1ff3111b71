package stream

/**
 * A call whose sending side can be closed while its receiving side stays open.
 */
fun interface HalfClosable {
    fun halfClose()
}
