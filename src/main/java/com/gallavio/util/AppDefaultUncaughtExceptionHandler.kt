package com.gallavio.util

import android.os.Debug
import com.gallavio.functional.Supplier
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date

/**
 * Logs the crash, heap and native memory figures and the stack trace, then hands the exception to
 * the previously installed handler.
 */
class AppDefaultUncaughtExceptionHandler(
    private val oldHandler: Thread.UncaughtExceptionHandler
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        try {
            Log.error(TAG_LOG, Supplier { "Caught unhandled exception in thread $thread" }, ex)
            Log.error(TAG_LOG, Supplier { "****** MEMORY INFO ******" })
            Log.error(TAG_LOG, Supplier { "Heap max memory:" + Runtime.getRuntime().maxMemory() })
            Log.error(TAG_LOG, Supplier { "Heap total memory:" + Runtime.getRuntime().totalMemory() })
            Log.error(TAG_LOG, Supplier { "Heap free memory:" + Runtime.getRuntime().freeMemory() })
            Log.error(TAG_LOG, Supplier { "Native heap size:" + Debug.getNativeHeapSize() })
            Log.error(TAG_LOG, Supplier { "Native heap allocated size:" + Debug.getNativeHeapAllocatedSize() })
            Log.error(TAG_LOG, Supplier { "Native heap free size:" + Debug.getNativeHeapFreeSize() })
            // Stack trace formatting failures are swallowed so the previous handler is still
            // reached.
            try {
                val sw = StringWriter()
                sw.append("local date: ").append(Date().toString()).append("\n")
                val pw = PrintWriter(sw)
                ex.printStackTrace(pw)
                Log.error(TAG_LOG, Supplier { sw.toString() })
            } catch (e: Throwable) {
                // ignore that
            }
            // Called last, so every log line is written before the previous handler acts.
            oldHandler.uncaughtException(thread, ex)
        } catch (e: Throwable) {
            // ignore that
        }
    }

    companion object {
        private val TAG_LOG = AppDefaultUncaughtExceptionHandler::class.java.simpleName

        /**
         * Returns the handler that is the default afterwards, or null if none was set.
         */
        fun installHandler(): Thread.UncaughtExceptionHandler? {
            var handler = Thread.getDefaultUncaughtExceptionHandler()
            // Nothing is wrapped when no default exists. An already installed instance is returned
            // unchanged, so repeated calls never nest wrappers.
            if (handler == null || handler is AppDefaultUncaughtExceptionHandler) return handler;
            val def = AppDefaultUncaughtExceptionHandler(handler)
            handler = def
            Thread.setDefaultUncaughtExceptionHandler(handler)
            return handler
        }
    }
}
