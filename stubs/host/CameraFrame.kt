// Stand-in for a camera frame (the camera device, not rebuilt): a frame over given planes.
package host

import common.ImageFrame
import java.nio.ByteBuffer

class CameraFrame(
    private val format: Int,
    private val width: Int,
    private val height: Int,
    private val planes: List<ImageFrame.Plane>
) : ImageFrame {
    override fun format(): Int = format

    override fun getWidth(): Int = width

    override fun getHeight(): Int = height

    override fun planes(): List<ImageFrame.Plane> = planes

    /** One plane of pixel data. */
    class PlaneData(
        private val buffer: ByteBuffer,
        private val rowStride: Int,
        private val pixelStride: Int
    ) : ImageFrame.Plane {
        override fun buffer(): ByteBuffer = buffer

        override fun rowStride(): Int = rowStride

        override fun pixelStride(): Int = pixelStride
    }
}
