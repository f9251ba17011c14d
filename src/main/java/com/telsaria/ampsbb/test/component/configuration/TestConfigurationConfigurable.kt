/*
 * Provides the wizard page that edits one test configuration component: a dialog panel holding
 * only a documentation view of the configuration class. When a model is set, the page shows that
 * class's documentation if the class already exists. The banner slogan and title are read from the
 * stored class info's package and name. getModel builds a new model from that class info on each
 * call.
 */
package com.telsaria.ampsbb.test.component.configuration

import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.palette.bean.event.DocumentationPanel
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.gui.wizard.ui.AbstractTestConfigurable
import com.telsaria.ampsbb.test.model.TestConfigurationModel
import com.telsaria.ampsbb.test.model.TestModel
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import javax.swing.JComponent

class TestConfigurationConfigurable(project: Project,
                                    provider: com.telsaria.ampsbb.test.TestConfigurationProvider<TestConfigurationModel>,
                                    context: TestGenerationContext,
                                    disposable: Disposable) : AbstractTestConfigurable<TestConfigurationModel>(
        project,
        provider,
        context,
        disposable
) {

    private val documentationPanel: DocumentationPanel = DocumentationPanel(project, disposable)

    /**
     * The documentation component is stretched to fill the row, starting from a preferred 350 by
     * 550 size.
     */
    private val panel: DialogPanel = panel {
        row {
            cell(documentationPanel.component)
                    .applyToComponent {
                        preferredSize = Dimension(350, 550)
                    }.align(Align.FILL)
        }
    }

    /**
     * Falls back to an empty slogan when there is no model, class info or directory.
     */
    override fun getBannerSlogan(): String = getTestModel()?.classInfo?.psiDirectory?.getPackage() ?: ""

    /**
     * Uses the class name when it is known, otherwise the parent's display name.
     */
    override fun getDisplayName(): String = getTestModel()?.classInfo?.className ?: super.getDisplayName()

    override fun setModel(model: TestModel) {
        super.setModel(model)
        val classInfo = getTestModel()?.classInfo
        // Only an existing class can be documented; a new class, or an existing one whose psiClass
        // is null, leaves the panel unchanged.
        if (classInfo is ExistingClassInfo) {
            val psiClass = classInfo.psiClass
            if (psiClass != null) {
                documentationPanel.showDocumentation(psiClass)
            }
        }
    }

    /**
     * Carries over only the current class info; any other constructor parameters take their
     * defaults.
     */
    override fun getModel() = TestConfigurationModel(
            classInfo = getTestModel()?.classInfo
    )

    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    override fun createComponent(): JComponent = panel
}
