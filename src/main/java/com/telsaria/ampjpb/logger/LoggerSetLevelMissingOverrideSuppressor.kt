/*
 * Suppresses messages about setLevel(LogLevel), using a substring match for the override warning
 * and an exact match for the deprecation text; null messages never match.
 */
package com.telsaria.ampjpb.logger

/**
 * Suppresses errors about a missing logger setLevel(LogLevel) override.
 */
class LoggerSetLevelMissingOverrideSuppressor : ErrorMessageSuppressorEP {

    override fun isSuppress(t: Throwable): Boolean {
        val message = t.message ?: return false

        return message.contains("should override '#setLevel(LogLevel)'") ||
                message == "Do not use, call '#setLevel(LogLevel)' instead"
    }
}
