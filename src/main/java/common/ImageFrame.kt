package common

import java.nio.ByteBuffer

/**
 * A camera frame: its format, size and planes of pixel data.
 */
interface ImageFrame {
    fun format(): Int

    fun getWidth(): Int

    fun getHeight(): Int

    fun planes(): List<Plane>

    /**
     * One plane of a frame's pixel data.
     */
    interface Plane {
        fun buffer(): ByteBuffer

        fun rowStride(): Int

        fun pixelStride(): Int
    }
}
