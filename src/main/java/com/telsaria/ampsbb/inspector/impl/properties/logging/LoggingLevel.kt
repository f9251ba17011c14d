/*
 * Log levels a group can take.
 */
package com.telsaria.ampsbb.inspector.impl.properties.logging

enum class LoggingLevel {
    FATAL,
    ERROR,
    WARN,
    INFO,
    DEBUG,
    TRACE;

    companion object {
        /**
         * Matches by name without regard to case, so warn gives WARN; null or an unknown value
         * such as off gives INFO.
         */
        fun ofPropertyValue(value: String?): LoggingLevel {
            if (value == null) return INFO
            return values()
                    .firstOrNull {
                        it.name == value.uppercase()
                    } ?: INFO
        }
    }
}
