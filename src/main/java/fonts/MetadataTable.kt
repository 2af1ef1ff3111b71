package fonts

import java.nio.ByteBuffer

/**
 * The root of a font's emoji metadata table: where it starts, its vtable, and the buffer it lies in.
 */
class MetadataTable {
    @JvmField
    var position: Int = 0

    @JvmField
    var vtableStart: Int = 0

    @JvmField
    var vtableSize: Short = 0

    lateinit var buffer: ByteBuffer
}
