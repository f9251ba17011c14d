/*
 * Enumerates web environment choices; only MOCK is marked default, so default() returns MOCK
 * through the isDefault property.
 */
package com.telsaria.ampsbb.test.context.springboottest

import com.telsaria.ampsbb.ui.WithDefaultValue

enum class WebEnvironment(
    private val defaultValue: Boolean = false,
) : WithDefaultValue {
    MOCK(true),
    RANDOM_PORT,
    DEFINED_PORT,
    NONE;

    override val isDefault: Boolean get() = defaultValue

    companion object {
        fun default(): WebEnvironment? = values().find { it.isDefault }
    }
}
