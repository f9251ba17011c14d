/*
 * Provides a project settings page that chooses the devtools mode, Manually or Disabled, through
 * two radio buttons and stores it in SpringProjectLocalState. loadFromState selects a button from
 * the stored mode. saveToState first checks the production modules for the devtools dependency. If
 * none has it, a dialog asks whether to add it to every application module, and declining leaves
 * the stored mode unchanged.
 */
package com.telsaria.ampsbb.settings.configurable

import com.telsaria.ampintellij.StateConfigurable
import com.telsaria.ampjpb.ui.HorizontalLayoutPanel
import com.telsaria.ampsbb.devtools.DevtoolsManager
import com.telsaria.ampsbb.devtools.DevtoolsMode
import com.telsaria.ampsbb.devtools.EnableDevtoolsDialog
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.openapi.project.Project
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.ButtonGroup
import javax.swing.JComponent

class DevtoolsConfigurable(val project: Project) : StateConfigurable<SpringProjectLocalState>(project) {

    internal interface Hidden

    companion object {

        const val ID = "com.telsaria.ampsbb.spring.devtools"
    }

    override fun getState(): SpringProjectLocalState {
        return SpringProjectLocalState.getInstance(project)
    }

    /**
     * initForm puts both buttons into one ButtonGroup, so at most one of them is selected at a
     * time.
     */
    private val manualRadioBtn = JBRadioButton("Manually")
    private val offRadioBtn = JBRadioButton("Disabled")

    private val devtoolsManager = DevtoolsManager.getInstance(project)

    override fun createComponent(): JComponent {
        val builder = FormBuilder.createFormBuilder()
        initForm(builder)
        val panel = BorderLayoutPanel()
        panel.addToTop(builder.panel)
        return panel
    }

    override fun getDisplayName(): String = SpringBundle.message("DisplayName.devTools")

    /**
     * Registers modifyListener on both buttons so that a change of selection marks the page as
     * modified, then lays out the description label above the labeled row of modes.
     */
    fun initForm(builder: FormBuilder) {
        manualRadioBtn.addActionListener(modifyListener)
        offRadioBtn.addActionListener(modifyListener)
        val group = ButtonGroup()
        group.add(manualRadioBtn)
        group.add(offRadioBtn)

        // The help icon beside the buttons shows the explanation of the off mode as its tooltip.
        val label = ContextHelpLabel.create(SpringBundle.message("devtools.configurable.mode.off"))
        val help = label
        val modesPanel =
                HorizontalLayoutPanel().apply {
                    add(manualRadioBtn)
                    add(offRadioBtn)
                    add(help)
                }

        builder.apply {
            addComponent(JBLabel(SpringBundle.message("devtools.notification.description")))
            addLabeledComponent(SpringBundle.title("devtools.configurable.name"), modesPanel)
        }
    }

    override fun saveToState(state: SpringProjectLocalState) {
        // Only production modules are checked for the dependency, while the dependency is added to
        // application modules below.
        val hasDependency =
                ModuleProvider.getInstance(project).productionModules
                        .any {
                            devtoolsManager.hasDevtoolsDependency(it)
                        }

        if (!hasDependency) {

            val answer =
                    with(EnableDevtoolsDialog(project)) {
                        showAddDevtoolsDialog()
                    }

            // The mode is stored only after the user agrees and the dependency has been added;
            // otherwise the selected mode is dropped.
            if (answer) {
                ModuleProvider.getInstance(project).applicationModules.forEach {
                    devtoolsManager.addDevtoolsDependency(it)
                }
                state.devtoolsMode = devtoolModeType
            }
        } else {
            state.devtoolsMode = devtoolModeType
        }
    }

    /**
     * Null only when neither button is selected; loadFromState always selects one, so after
     * loading this is never null.
     */
    private val devtoolModeType: DevtoolsMode?
        get() {
            return when {
                manualRadioBtn.isSelected -> DevtoolsMode.MANUAL
                offRadioBtn.isSelected -> DevtoolsMode.OFF
                else -> null
            }
        }

    override fun loadFromState(state: SpringProjectLocalState) {
        // A null or unrecognized stored mode falls back to Disabled, so the form never opens with
        // both buttons clear.
        when (state.devtoolsMode) {
            DevtoolsMode.MANUAL -> manualRadioBtn.isSelected = true
            DevtoolsMode.OFF -> offRadioBtn.isSelected = true
            else -> offRadioBtn.isSelected = true
        }
    }
}
