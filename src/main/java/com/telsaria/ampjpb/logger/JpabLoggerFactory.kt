/*
 * Logger factory that wraps every logger created by the previously installed factory in
 * JpabLoggerWrapper. The companion initializer runs once, when the class is initialised. It
 * attaches a java.util.logging Filter to each already-registered logger whose name starts with one
 * of the IDE prefixes. Loggers registered later do not get the filter.
 */
package com.telsaria.ampjpb.logger

import com.intellij.openapi.diagnostic.Logger
import java.util.logging.Filter
import java.util.logging.LogManager

@Suppress("UnstableApiUsage")
class JpabLoggerFactory(private val oldFactory: Logger.Factory) : Logger.Factory {
    override fun getLoggerInstance(category: String): Logger {
        val oldLogger = oldFactory.getLoggerInstance(category)
        return JpabLoggerWrapper(oldLogger)
    }

    companion object {
        init {
            // Install a filter on the already registered JDK loggers of IDE packages
            // that drops records whose exceptions are suppressed or must be rethrown.
            runCatching {
                val targetPackages = listOf("#org.jetbrains.", "#com.jetbrains.", "#com.intellij.")
                LogManager.getLogManager().loggerNames.iterator().asSequence()
                    .filter { name -> targetPackages.any { name.startsWith(it) } }
                    .forEach {
                        // Setting the filter replaces whatever filter that logger had before.
                        java.util.logging.Logger.getLogger(it).filter = Filter { record ->
                            try {
                                val t = record.thrown
                                val aThrowable = if (t != null) t.suppressOrMutate() else null
                                if (aThrowable is SuppressedException ||
                                    aThrowable is Throwable && Logger.shouldRethrow(aThrowable)
                                ) return@Filter false
                            } catch (e: Exception) {
                                // If suppressOrMutate itself throws, the record is kept unless the
                                // platform says that exception must be rethrown.
                                if (Logger.shouldRethrow(e)) return@Filter false
                            }
                            return@Filter true
                        }
                    }
            }
        }
    }
}
