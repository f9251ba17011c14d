/*
 * Shows the wizard page for one auto-configuration class. Once a model is set, the class's
 * documentation fills the page, the display name becomes the class name and the banner shows the
 * class's package. The documentation panel is built first so that the dialog panel wrapping it can
 * use its component. getModel rebuilds a fresh model from the current class info.
 */
package com.telsaria.ampsbb.test.component.autoconfiguration

import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.palette.bean.event.DocumentationPanel
import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.gui.wizard.ui.AbstractTestConfigurable
import com.telsaria.ampsbb.test.model.TestModel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import javax.swing.JComponent

class AutoConfigurationConfigurable(
    project: Project,
    provider: TestConfigurationProvider<AutoConfigurationModel>,
    context: TestGenerationContext,
    disposable: Disposable
) : AbstractTestConfigurable<AutoConfigurationModel>(project, provider, context, disposable) {

    private val documentationPanel = DocumentationPanel(project, disposable)

    /**
     * Uses the package of the class's directory; with no class info or no directory it falls back
     * to the base display name.
     */
    override fun getBannerSlogan(): String {
        return getTestModel()?.classInfo?.psiDirectory?.let { it.getPackage() } ?: super.getDisplayName()
    }

    override fun getDisplayName(): String {
        return getTestModel()?.classInfo?.className ?: super.getDisplayName()
    }

    /**
     * The base setModel runs first so that getTestModel reflects the new model before its class
     * documentation is shown; nothing is shown when the class info or PSI class is null.
     */
    override fun setModel(model: TestModel) {
        super.setModel(model)
        getTestModel()?.classInfo?.psiClass?.let { documentationPanel.showDocumentation(it) }
    }

    /**
     * Returns a new instance on each call, carrying only the class info, which is null when no
     * model is set.
     */
    override fun getModel(): AutoConfigurationModel {
        return AutoConfigurationModel(getTestModel()?.classInfo)
    }

    /**
     * Declared after documentationPanel because Kotlin initializes properties in order, so that
     * panel's component already exists when this builder runs.
     */
    private val panel: DialogPanel = panel {
        row {
            cell(documentationPanel.component)
                .applyToComponent { preferredSize = Dimension(350, 550) }
                .align(Align.FILL)
        }
    }

    override fun validateAll(): MutableList<ValidationInfo> = panel.validateAll()

    override fun createComponent(): JComponent = panel
}
