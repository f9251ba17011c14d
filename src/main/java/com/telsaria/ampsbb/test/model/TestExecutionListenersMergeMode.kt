/*
 * Listener merge choices; default() returns the first entry flagged isDefault, here
 * REPLACE_DEFAULTS, through a nullable type.
 */
package com.telsaria.ampsbb.test.model

import com.telsaria.ampsbb.ui.WithDefaultValue

enum class TestExecutionListenersMergeMode(override val isDefault: Boolean = false) : WithDefaultValue {
    REPLACE_DEFAULTS(true),
    MERGE_WITH_DEFAULTS;

    companion object {
        fun default(): TestExecutionListenersMergeMode? = values().firstOrNull { it.isDefault }
    }
}
