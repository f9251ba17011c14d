/*
 * Merge choices whose default() returns MERGE_WITH_DEFAULTS as non-null, since first() throws when
 * no entry is flagged.
 */
package com.telsaria.ampsbb.test.model

import com.telsaria.ampsbb.ui.WithDefaultValue

enum class TestExecutionMergeMode(override val isDefault: Boolean = false) : WithDefaultValue {
    REPLACE_DEFAULTS,
    MERGE_WITH_DEFAULTS(true);

    companion object {
        fun default(): TestExecutionMergeMode = values().first { it.isDefault }
    }
}
