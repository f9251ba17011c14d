/*
 * Builds a settings page with two text fields for the test class name template and the test method
 * name template, and keeps them in sync with the project's SpringProjectSharedState. Each field is
 * wrapped by wrapToTemplateHelpPanel together with the variable names that template may use.
 * loadFromState fills the fields from the state, and saveToState writes them back. Listeners are
 * attached once the form exists.
 */
package com.telsaria.ampsbb.test.configurable

import com.telsaria.ampintellij.StateConfigurable
import com.telsaria.ampsbb.settings.configurable.SpringProjectSharedState
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class TestConfigurable(
        val project: Project
) : StateConfigurable<SpringProjectSharedState>(project) {
    companion object {
        val DISPLAY_NAME: String = TestGenerationBundle.message("DisplayName.testConfigurable")
    }

    private val testClassNameTemplateField = JBTextField()
    private val testMethodNameTemplateField = JBTextField()


    /* ---------  configurable -------*/

    override fun createComponent(): JComponent {
        val formBuilder = FormBuilder.createFormBuilder()
                .addLabeledComponent(
                        TestGenerationBundle.title("test.class.name.template"),
                        wrapToTemplateHelpPanel(testClassNameTemplateField, "className"))
                .addLabeledComponent(
                        TestGenerationBundle.title("test.method.name.template"),
                        wrapToTemplateHelpPanel(testMethodNameTemplateField, "className", "methodName")
                )
        // BorderLayout.NORTH gives the form its preferred height, so the rows stay at the top
        // instead of stretching to fill the settings pane.
        val wrapPanel = JPanel(BorderLayout())
        wrapPanel.add(formBuilder.panel, BorderLayout.NORTH)

        // Both fields report document edits to the inherited documentListener.
        initModifyListeners()
        return wrapPanel
    }

    override fun getDisplayName() = DISPLAY_NAME


    /* -------- Store/load components --------*/

    override fun getState() = SpringProjectSharedState.getInstance(project)

    /**
     * This is the mirror of loadFromState. Only these two template strings move between the fields
     * and the state.
     */
    override fun saveToState(state: SpringProjectSharedState) {
        state.testClassNameTemplate = testClassNameTemplateField.text
        state.testMethodNameTemplate = testMethodNameTemplateField.text
    }

    override fun loadFromState(state: SpringProjectSharedState) {
        testClassNameTemplateField.text = state.testClassNameTemplate
        testMethodNameTemplateField.text = state.testMethodNameTemplate
    }

    /* -------- Other --------*/

    private fun initModifyListeners() {
        testClassNameTemplateField.document.addDocumentListener(documentListener)
        testMethodNameTemplateField.document.addDocumentListener(documentListener)
    }
}
