/*
 * Wraps an IDE Logger, passing debug, info and level calls straight through while routing warn and
 * error throwables through suppressOrMutate first. That function acts only on throwables
 * attributed to the com.telsaria.amplicode plugin. Registered suppressors can replace such a
 * throwable with a SuppressedException marker, which the wrapper then drops, and registered
 * mutators otherwise rewrite it. A throwable for which shouldRethrow is true is not logged, and if
 * the filtering itself throws, the original throwable is logged instead.
 */
package com.telsaria.ampjpb.logger

import com.intellij.ide.plugins.PluginUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.LogLevel
import com.intellij.openapi.diagnostic.Logger
import org.apache.log4j.Level

class JpabLoggerWrapper(private val originalLogger: Logger) : Logger() {

    override fun isDebugEnabled(): Boolean {
        return originalLogger.isDebugEnabled
    }

    override fun debug(message: String?) {
        originalLogger.debug(message)
    }

    override fun debug(t: Throwable?) {
        originalLogger.debug(t)
    }

    override fun debug(message: String?, t: Throwable?) {
        originalLogger.debug(message, t)
    }

    override fun info(message: String?) {
        originalLogger.info(message)
    }

    override fun info(message: String?, t: Throwable?) {
        originalLogger.info(message, t)
    }

    override fun warn(message: String?, t: Throwable?) {
        try {
            val throwable = t?.suppressOrMutate()
            // Logs only when the throwable was not suppressed; a null throwable still logs the
            // message on its own.
            if (throwable !is SuppressedException && (throwable == null || !shouldRethrow(throwable))) {
                originalLogger.warn(message, throwable)
            }
        } catch (e: Exception) {
            if (shouldRethrow(e)) {
                throw e
            }
            originalLogger.warn(message, t)
        }
    }

    override fun error(message: String?, t: Throwable?, vararg details: String) {
        try {
            val throwable = t?.suppressOrMutate()
            if (throwable !is SuppressedException && (throwable == null || !shouldRethrow(throwable))) {
                originalLogger.error(message, throwable, *details)
            }
        } catch (e: Exception) {
            if (shouldRethrow(e)) {
                throw e
            }
            originalLogger.error(message, t, *details)
        }
    }

    override fun error(t: Throwable) {
        try {
            val throwable = t.suppressOrMutate()
            if (throwable !is SuppressedException && !shouldRethrow(throwable)) {
                originalLogger.error(throwable)
            }
        } catch (e: Exception) {
            // Unlike warn, this variant never rethrows, so an exception that shouldRethrow accepts
            // is simply dropped.
            if (!shouldRethrow(e)) {
                originalLogger.error(t)
            }
        }
    }

    override fun setLevel(level: Level) {
        originalLogger.setLevel(level)
    }

    override fun setLevel(level: LogLevel) {
        try {
            originalLogger.setLevel(level)
        } catch (e: Throwable) {
            // failures are ignored
        }
    }

}

internal fun Throwable.suppressOrMutate(): Throwable {
    if (ApplicationManager.getApplication() == null) return this

    val pluginId = try {
        PluginUtil.getInstance().findPluginId(this)
    } catch (e: IllegalStateException) {
        return this
    }

    // Throwables not attributed to this plugin id, including those with a null id, pass through
    // unchanged.
    if ("com.telsaria.amplicode" != pluginId?.idString) return this

    if (ErrorMessageSuppressorEP.EP_NAME.extensionList.any { it.isSuppress(this) }) {
        return SuppressedException()
    }
    // Mutators run in extension order, each receiving the previous result: with A then B, the
    // logged throwable is B.mutate(A.mutate(t)).
    return ErrorMessageMutatorEP.EP_NAME.extensionList.fold(this) { acc, mutator ->
        mutator.mutate(acc)
    }
}
