package plugin

import config.ImageOutputSettings

/**
 * A camera that use cases are bound to, with the options it brings.
 */
class Camera(private val info: ImageOutputSettings) {
    fun getCameraInfo(): ImageOutputSettings = info
}
