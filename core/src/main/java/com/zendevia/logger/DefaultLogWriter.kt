package com.zendevia.logger

import android.util.Log

/**
 * A log writer that only has to name its tag. Lines go to android.util.Log; where that is not
 * available (a plain JVM without the Android runtime), they go to System.out.
 */
interface DefaultLogWriter {
    val tag: String

    fun v(message: String, target: LogTarget = LogTarget.LOCAL, throwable: Throwable? = null) =
        write(Log.VERBOSE, message, target, throwable)

    fun d(message: String, target: LogTarget = LogTarget.LOCAL, throwable: Throwable? = null) =
        write(Log.DEBUG, message, target, throwable)

    fun i(message: String, target: LogTarget = LogTarget.LOCAL, throwable: Throwable? = null) =
        write(Log.INFO, message, target, throwable)

    fun e(message: String, target: LogTarget = LogTarget.LOCAL, throwable: Throwable? = null) =
        write(Log.ERROR, message, target, throwable)

    private fun write(priority: Int, message: String, target: LogTarget, throwable: Throwable?) {
        val text = buildString {
            if (target == LogTarget.REMOTE) append("[remote] ")
            append(message)
            if (throwable != null) append('\n').append(throwable.stackTraceToString().trimEnd())
        }
        try {
            Log.println(priority, tag, text)
        } catch (e: UnsatisfiedLinkError) {
            println("$tag: $text")
        } catch (e: RuntimeException) {
            println("$tag: $text")
        }
    }
}
