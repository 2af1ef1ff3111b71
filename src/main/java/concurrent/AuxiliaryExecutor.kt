package concurrent

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs auxiliary work on a thread pool of its own.
 */
class AuxiliaryExecutor : Executor {
    private val pool: ExecutorService = Executors.newCachedThreadPool()

    override fun execute(command: Runnable) = pool.execute(command)

    companion object {
        /** the shared instance, made on first use */
        var instance: AuxiliaryExecutor? = null
    }
}
