// Stand-in for the WebView plugin's error: a code, a message and details sent to the Dart side.
package io.flutter.plugins.webviewflutter

class AndroidWebKitError(@JvmField val a: String, @JvmField val b: String?, @JvmField val c: Any?) : Throwable(b)
