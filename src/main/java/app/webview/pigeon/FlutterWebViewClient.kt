package app.webview.pigeon

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A WebViewClient whose answer to shouldOverrideUrlLoading is set from the Dart side.
 */
class FlutterWebViewClient : WebViewClient() {
    @JvmField
    var returnValueForShouldOverrideUrlLoading = false

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        returnValueForShouldOverrideUrlLoading
}
