// Stand-in for CameraX's image processing (its native converters are not rebuilt): plain Kotlin
// copies of RGBA and YUV_420_888 frames into ARGB bitmaps.
package androidx.camera.core

import android.graphics.Bitmap
import common.ImageFrame
import java.nio.ByteBuffer

object ImageProcessingUtil {
    /** Copies RGBA rows, [rowStride] bytes apart in [buffer], into [bitmap]. */
    @JvmStatic
    fun d(bitmap: Bitmap, buffer: ByteBuffer, rowStride: Int) {
        val width = bitmap.width
        val row = IntArray(width)
        for (y in 0 until bitmap.height) {
            for (x in 0 until width) {
                val i = y * rowStride + x * 4
                row[x] = argb(buffer.get(i + 3), buffer.get(i), buffer.get(i + 1), buffer.get(i + 2))
            }
            bitmap.setPixels(row, 0, width, 0, y, width, 1)
        }
    }

    /** Converts a YUV_420_888 frame (planes Y, U, V) to an ARGB bitmap. */
    @JvmStatic
    fun b(frame: ImageFrame): Bitmap {
        val (yPlane, uPlane, vPlane) = frame.planes()
        val yBuffer = yPlane.buffer()
        val uBuffer = uPlane.buffer()
        val vBuffer = vPlane.buffer()
        val width = frame.getWidth()
        val height = frame.getHeight()
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val yRow = y * yPlane.rowStride()
            val uRow = (y / 2) * uPlane.rowStride()
            val vRow = (y / 2) * vPlane.rowStride()
            for (x in 0 until width) {
                val luma = yBuffer.get(yRow + x * yPlane.pixelStride()).toInt() and 0xff
                val u = (uBuffer.get(uRow + (x / 2) * uPlane.pixelStride()).toInt() and 0xff) - 128
                val v = (vBuffer.get(vRow + (x / 2) * vPlane.pixelStride()).toInt() and 0xff) - 128
                pixels[y * width + x] = (0xff shl 24) or
                    (clamp(luma + 1.402 * v) shl 16) or
                    (clamp(luma - 0.344136 * u - 0.714136 * v) shl 8) or
                    clamp(luma + 1.772 * u)
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private fun clamp(value: Double): Int = value.toInt().coerceIn(0, 255)

    private fun argb(a: Byte, r: Byte, g: Byte, b: Byte): Int =
        ((a.toInt() and 0xff) shl 24) or ((r.toInt() and 0xff) shl 16) or ((g.toInt() and 0xff) shl 8) or (b.toInt() and 0xff)
}
