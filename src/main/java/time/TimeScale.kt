package time

import java.util.concurrent.TimeUnit

/**
 * Units of time, from the smallest to the largest.
 */
enum class TimeScale {
    NANOSECONDS,
    MICROSECONDS,
    MILLISECONDS,
    SECONDS,
    MINUTES,
    HOURS,
    DAYS;

    fun toTimeUnit(): TimeUnit = TimeUnit.valueOf(name)
}
