/*
 * List renderer whose labels come from the test message bundle under keys prefix.value.name and
 * prefix.value.description.
 */
package com.telsaria.ampsbb.test.gui.wizard.ui

import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.EnumClassRenderer

class TestEnumClassRenderer<T> constructor(
    private val messagesPrefix: String,
    defaultValue: T? = null
) : EnumClassRenderer<T>(
        { TestGenerationBundle.message("$messagesPrefix.$it.name") },
        { TestGenerationBundle.message("$messagesPrefix.$it.description") },
        defaultValue
)
