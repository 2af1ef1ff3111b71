// Stand-in for the WebView provider (the system WebView package, a host not rebuilt): the feature
// names it reports, none unless a caller adds some.
package host

object WebViewProvider {
    @JvmField
    val features: MutableSet<String> = HashSet()
}
