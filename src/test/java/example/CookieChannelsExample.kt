package example

import host.DartMessenger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plugins.support.PluginUtils
import webview.ApiRegistrar
import webview.CookieManagerApi

/**
 * The host's part for the CookieManager channels: sets them up on the Dart-side messenger, then
 * sends instance, setCookie twice and getCookies, and prints each decoded reply.
 * Run with: mvn -B -q test -Dtest=CookieChannelsExample
 */
@RunWith(RobolectricTestRunner::class)
class CookieChannelsExample {
    @Test
    fun run() {
        val registrar = ApiRegistrar()
        val messenger = DartMessenger()
        PluginUtils.setUpCookieManagerChannels(messenger, CookieManagerApi(registrar))

        val codec = registrar.codec()
        val manager = ApiRegistrar.InstanceId(1L)
        val url = "https://example.com"
        fun send(method: String, vararg args: Any?) {
            val channel = "dev.flutter.pigeon.webview_flutter_android.CookieManager.$method"
            val reply = codec.decodeMessage(messenger.send(channel, codec.encodeMessage(args.toList())))
            println("$method -> $reply")
        }

        send("instance", 1L)
        send("setCookie", manager, url, "session=abc123")
        send("setCookie", manager, url, "theme=dark")
        send("getCookies", manager, url)
    }
}
