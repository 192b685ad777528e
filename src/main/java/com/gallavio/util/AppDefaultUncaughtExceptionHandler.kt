package com.gallavio.util

import android.os.Debug
import com.gallavio.client.configuration.Configuration
import com.gallavio.functional.Supplier
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date

/**
 * Logs the crash, heap and native memory figures and the stack trace, keeps the stack trace as the
 * configuration's last crash report once a configuration is set, then hands the exception to the
 * previously installed handler, if any.
 */
class AppDefaultUncaughtExceptionHandler(
    private val oldHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    private var configuration: Configuration? = null

    fun setConfiguration(configuration: Configuration) {
        this.configuration = configuration
    }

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
                configuration?.run {
                    lastCrashReport = sw.toString()
                    save()
                }
            } catch (e: Throwable) {
                // ignore that
            }
            // Called last, so every log line is written before the previous handler acts.
            oldHandler?.uncaughtException(thread, ex)
        } catch (e: Throwable) {
            // ignore that
        }
    }

    companion object {
        private val TAG_LOG = AppDefaultUncaughtExceptionHandler::class.java.simpleName

        /**
         * Returns the handler that is the default afterwards.
         */
        @JvmStatic
        fun installHandler(): AppDefaultUncaughtExceptionHandler {
            var handler = Thread.getDefaultUncaughtExceptionHandler()
            // An already installed instance is returned unchanged, so repeated calls never nest
            // wrappers.
            if (handler is AppDefaultUncaughtExceptionHandler) return handler;
            val def = AppDefaultUncaughtExceptionHandler(handler)
            handler = def
            Thread.setDefaultUncaughtExceptionHandler(handler)
            return handler
        }
    }
}
