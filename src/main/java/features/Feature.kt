package features

/**
 * A WebView feature that may be supported.
 */
interface Feature
