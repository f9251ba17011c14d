/*
 * Lists when a test context is marked dirty; AFTER_CLASS is the only default, and default()
 * returns it.
 */
package com.telsaria.ampsbb.test.model

import com.telsaria.ampsbb.ui.WithDefaultValue

enum class DirtiesContext(override val isDefault: Boolean = false) : WithDefaultValue {
    BEFORE_CLASS,
    BEFORE_EACH_TEST_METHOD,
    AFTER_EACH_TEST_METHOD,
    AFTER_CLASS(true);

    companion object {
        fun default(): DirtiesContext? = values().firstOrNull { it.isDefault }
    }
}
