/*
 * Serves the CookieManager channels. Each handler is bound to one operation index and turns the
 * decoded argument list into a call on a registered CookieManager. It replies with a one-element
 * success list or a three-element error list.
 */
package webview

import android.webkit.CookieManager
import android.webkit.WebView
import channel.MessageHandler
import pigeon.Replies
import reply.Reply
import result.ResultWrapper

/**
 * Answers the CookieManager channel picked by [index]: 0 instance, 1 setCookie, 2
 * removeAllCookies, 3 setAcceptThirdPartyCookies, 4 getCookies. The message is the argument list.
 */
class CookieManagerMessageHandler(private val api: CookieManagerApi, private val index: Int) : MessageHandler {
    override fun handleCall(message: Any?, result: Reply) {
        // A message that is not a list throws here, outside the try, so it is never turned into an
        // error reply.
        val args = message as List<*>
        try {
            when (index) {
                0 -> {
                    api.registrar.addInstance(CookieManager.getInstance(), args[0] as Long)
                    result.send(ResultWrapper.success(null))
                }
                1 -> {
                    (args[0] as CookieManager).setCookie(args[1] as String, args[2] as String)
                    result.send(ResultWrapper.success(null))
                }
                // Replies later, from the removal callback, with the Boolean it passes, so
                // handleCall returns before the reply is sent.
                2 -> (args[0] as CookieManager).removeAllCookies { removed -> result.send(ResultWrapper.success(removed)) }
                3 -> {
                    (args[0] as CookieManager).setAcceptThirdPartyCookies(args[1] as WebView, args[2] as Boolean)
                    result.send(ResultWrapper.success(null))
                }
                else -> result.send(ResultWrapper.success((args[0] as CookieManager).getCookie(args[1] as String)))
            }
        } catch (exception: Throwable) {
            result.send(Replies.wrapError(exception))
        }
    }
}
