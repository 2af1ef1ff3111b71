/*
 * Maps the four Surface rotation constants to degrees for rotation math.
 */
package rotation

import android.view.Surface

/**
 * Converts display rotations.
 */
object RotationUtils {
    /** Surface.ROTATION_0 to ROTATION_270 as 0 to 270 degrees. */
    fun toDegrees(rotation: Int): Int =
        when (rotation) {
            // Any other value throws IllegalArgumentException, including a raw degree count such
            // as 90.
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> throw IllegalArgumentException("Unsupported surface rotation: $rotation")
        }
}
