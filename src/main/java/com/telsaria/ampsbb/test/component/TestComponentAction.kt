/*
 * Gives a test component an action that, when performed, asks the subclass for configurables and
 * passes them to the handler given at construction. actionPerformed is final, so subclasses only
 * supply createConfigurables.
 */
package com.telsaria.ampsbb.test.component

import com.telsaria.ampsbb.test.TestConfigurable
import com.telsaria.ampsbb.test.model.TestModel
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

abstract class TestComponentAction<T : TestModel>(
        text: String,
        val configurableHandler: (List<TestConfigurable<T>>) -> Unit,
        description: String? = null,
        icon: Icon? = null
) : AnAction(text, description, icon) {

    final override fun actionPerformed(e: AnActionEvent) {
        this.configurableHandler(createConfigurables())
    }

    abstract fun createConfigurables(): List<TestConfigurable<T>>
}
