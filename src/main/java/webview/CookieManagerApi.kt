package webview

/**
 * The CookieManager API of the WebView plugin, with the registrar of the objects it hands out.
 */
class CookieManagerApi(@JvmField val registrar: ApiRegistrar)
