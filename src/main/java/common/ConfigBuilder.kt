package common

import config.ImageOutputSettings

/**
 * Builds a use case config of the given [kind] from a copy of [config].
 */
class ConfigBuilder(@JvmField val kind: Int, config: ImageOutputSettings) {
    /** the copy of the config that options are inserted into */
    @JvmField
    val mutableConfig = ImageOutputSettings(HashMap(config.options))

    /** A new config holding mutableConfig's options. */
    fun getUseCaseConfig(): ImageOutputSettings = ImageOutputSettings(HashMap(mutableConfig.options))
}
