/*
 * Two method-level modes; default() returns the first entry flagged isDefault, which is
 * AFTER_METHOD.
 */
package com.telsaria.ampsbb.test.model

import com.telsaria.ampsbb.ui.WithDefaultValue

enum class DirtiesContextMethodMode(override val isDefault: Boolean = false) : WithDefaultValue {
    BEFORE_METHOD,
    AFTER_METHOD(true);

    companion object {
        fun default(): DirtiesContextMethodMode? = values().firstOrNull { it.isDefault }
    }
}
