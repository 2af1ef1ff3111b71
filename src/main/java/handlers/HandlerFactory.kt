package handlers

import android.os.Handler
import android.os.Looper

/**
 * Makes handlers whose messages are not held back by sync barriers.
 */
object HandlerFactory {
    fun createAsync(looper: Looper): Handler = Handler.createAsync(looper)
}
