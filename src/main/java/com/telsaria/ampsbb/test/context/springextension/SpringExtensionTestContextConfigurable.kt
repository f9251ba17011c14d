/*
 * Builds the settings panel for the SpringExtension test context and turns what the user enters
 * back into a model. The panel holds only the shared context rows and the documentation block.
 * Validators are registered against the given disposable, and getModel reads the
 * recordApplicationEvents, dirtiesContext and profiles properties inherited from the base
 * configurable.
 */
package com.telsaria.ampsbb.test.context.springextension

import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.context.TestContextConfigurable
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class SpringExtensionTestContextConfigurable(
    project: Project,
    provider: TestConfigurationProvider<SpringExtensionTestContextModel>,
    context: TestGenerationContext,
    disposable: Disposable
) : TestContextConfigurable<SpringExtensionTestContextModel>(project, provider, context, disposable) {

    private val panel = panel {
        commonTestContextConfigurable()
        documentation()
    }.apply { registerValidators(disposable) }

    /**
     * Reads the current property values on each call, so every call returns a new model that
     * reflects the panel as it is at that moment.
     */
    override fun getModel(): SpringExtensionTestContextModel = SpringExtensionTestContextModel(
        recordApplicationEvents.get(),
        dirtiesContext.get(),
        profiles.get()
    )

    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    override fun createComponent(): JComponent = panel
}
