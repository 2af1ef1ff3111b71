package concurrent

import android.os.Handler
import java.util.concurrent.Executor

/**
 * An executor that runs each command on the thread of [handler].
 */
class HandlerExecutor(private val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
