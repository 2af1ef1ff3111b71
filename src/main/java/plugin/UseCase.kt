package plugin

import common.ConfigBuilder
import config.ImageOutputSettings

/**
 * A camera use case of the given [kind]: its own config, the config in force, and the camera it
 * is bound to.
 */
class UseCase(@JvmField val kind: Int, @JvmField var useCaseConfig: ImageOutputSettings, private val camera: Camera?) {
    @JvmField
    var currentConfig: ImageOutputSettings = useCaseConfig

    @JvmField
    var extendedConfig: ImageOutputSettings? = null

    @JvmField
    var overrideConfig: ImageOutputSettings? = null

    /** told each time the config in force changes */
    @JvmField
    val stateListeners = ArrayList<Runnable>()

    fun getCamera(): Camera? = camera

    fun getConfigBuilder(config: ImageOutputSettings): ConfigBuilder = ConfigBuilder(kind, config)

    /** The camera info's options, overlaid by the use case's, then the extended, then the override options. */
    fun mergeConfigs(
        cameraInfo: ImageOutputSettings,
        extendedConfig: ImageOutputSettings?,
        overrideConfig: ImageOutputSettings?
    ): ImageOutputSettings {
        val options = HashMap(cameraInfo.options)
        options.putAll(useCaseConfig.options)
        extendedConfig?.let { options.putAll(it.options) }
        overrideConfig?.let { options.putAll(it.options) }
        return ImageOutputSettings(options)
    }

    fun notifyStateChanged() {
        stateListeners.forEach { it.run() }
    }
}
