package common

/**
 * The zoom state of a camera.
 */
class ZoomInfo(private val zoomRatio: Float) {
    fun ratio(): Float = zoomRatio
}
