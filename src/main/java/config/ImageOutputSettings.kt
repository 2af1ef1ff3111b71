/*
 * Holds a use case's image-output options in a mutable map keyed by string, with reads that fall
 * back to a caller-given default only when a key is absent.
 */
package config

/**
 * The options of a camera use case's image output, by key.
 */
class ImageOutputSettings(@JvmField val options: MutableMap<String, Any?>) {
    /**
     * A key that is present but holds null answers null, not valueIfMissing.
     */
    fun retrieveOption(option: String, valueIfMissing: Any?): Any? =
        if (options.containsKey(option)) options[option] else valueIfMissing

    fun insertOption(option: String, value: Any?) {
        options[option] = value
    }

    /**
     * The stored value is cast to Int, so a value of any other type throws ClassCastException.
     */
    fun getTargetRotation(valueIfMissing: Int): Int =
        retrieveOption(OPTION_TARGET_ROTATION, valueIfMissing) as Int

    companion object {
        const val OPTION_TARGET_ROTATION = "camerax.core.imageOutput.targetRotation"
        const val OPTION_APP_ROTATION = "camerax.core.imageOutput.appTargetRotation"
        const val OPTION_TARGET_RESOLUTION = "camerax.core.imageOutput.targetResolution"
    }
}
