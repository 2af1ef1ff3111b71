package concurrent

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * The main thread's executor and the unit and overflow helpers of the time code.
 */
object CommonUtils {
    /** the shared main-thread executor, made on first use */
    var mainThreadExecutor: HandlerExecutor? = null

    /** Converts [value] from one unit to another, saturating at the Long bounds. */
    fun convertUnit(value: Long, from: DurationUnit, to: DurationUnit): Long =
        to.toTimeUnit().convert(value, from.toTimeUnit())

    /** Throws ArithmeticException naming the operation and operands when [condition] is false. */
    fun checkNoOverflow(condition: Boolean, methodName: String, a: Long, b: Long) {
        if (!condition) {
            throw ArithmeticException("overflow: $methodName($a, $b)")
        }
    }
}
