/*
 * Choices for useMainMethod; default() returns NEVER, the only constant flagged as default.
 */
package com.telsaria.ampsbb.test.context.springboottest

import com.telsaria.ampsbb.ui.WithDefaultValue

enum class UseMainMethod(override val isDefault: Boolean = false) : WithDefaultValue {
    ALWAYS,
    NEVER(true),
    WHEN_AVAILABLE;

    companion object {
        fun default(): UseMainMethod? = values().find { it.isDefault }
    }
}
