package features

import android.os.Build
import host.WebViewProvider

/**
 * A named WebView feature, offered by Android itself from [nativeSdk] on, or by the WebView
 * provider when it reports the name. Each entry registers itself when created.
 */
class FeatureEntry(@JvmField val name: String, @JvmField val nativeSdk: Int?) : Feature {
    init {
        registered.add(this)
    }

    fun isSupportedNatively(): Boolean = nativeSdk != null && Build.VERSION.SDK_INT >= nativeSdk

    fun isSupportedByProvider(): Boolean = WebViewProvider.features.contains(name)

    companion object {
        /** every entry created so far */
        @JvmField
        val registered: MutableSet<Feature> = LinkedHashSet()
    }
}
