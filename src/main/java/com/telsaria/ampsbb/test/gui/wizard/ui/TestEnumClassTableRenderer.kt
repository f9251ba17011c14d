/*
 * Table version of TestEnumClassRenderer: each cell value is cast to Enum, and its constant name
 * builds the bundle keys.
 */
package com.telsaria.ampsbb.test.gui.wizard.ui

import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.EnumClassTableRenderer

class TestEnumClassTableRenderer(
    private val messagesPrefix: String
) : EnumClassTableRenderer(
    { TestGenerationBundle.message("$messagesPrefix.${(it as Enum<*>).name}.name") },
    { TestGenerationBundle.message("$messagesPrefix.${(it as Enum<*>).name}.description") }
)
