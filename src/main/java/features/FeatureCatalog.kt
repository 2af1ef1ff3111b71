package features

/**
 * The WebView features known to the plugin, with the API level at which Android itself offers each.
 */
object FeatureCatalog {
    @JvmField
    val firstFeature = FeatureEntry("VISUAL_STATE_CALLBACK", 23)

    @JvmField
    val offScreenPreraster = FeatureEntry("OFF_SCREEN_PRERASTER", 23)

    @JvmField
    val safeBrowsingEnable = FeatureEntry("SAFE_BROWSING_ENABLE", 26)

    @JvmField
    val forceDark = FeatureEntry("FORCE_DARK", 29)

    /** FORCE_DARK as the WebView provider offers it */
    @JvmField
    val forceDarkByProvider = FeatureEntry("FORCE_DARK", null)

    @JvmField
    val webMessageListener = FeatureEntry("WEB_MESSAGE_LISTENER", null)
}
