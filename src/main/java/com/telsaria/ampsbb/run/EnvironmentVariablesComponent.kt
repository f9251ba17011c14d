/*
 * Extends the platform environment-variables field so that the table in its edit dialog gets a
 * name column with completion. The completion source reads the module currently picked in the
 * classpath combo each time the editor asks for it, so changing the combo changes the suggestions.
 * The anonymous classes nest as text field, then dialog, then table, then list model. Only the
 * table's list model differs from the parent's.
 */
package com.telsaria.ampsbb.run

import com.telsaria.ampintellij.ui.TextCompletionTableCellEditor
import com.telsaria.ampsbb.util.EnvironmentUtil
import com.intellij.execution.configuration.EnvironmentVariablesDialog
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.execution.ui.ModuleClasspathCombo
import com.intellij.execution.util.EnvironmentVariable
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.util.ui.ListTableModel

class EnvironmentVariablesComponent(
        val project: Project,
        val moduleClasspathCombo: ModuleClasspathCombo
) : com.intellij.execution.configuration.EnvironmentVariablesComponent() {

    override fun createBrowseComponent(): EnvironmentVariablesTextFieldWithBrowseButton {
        // Captured here because inside the nested anonymous objects below, this means the text
        // field, dialog or table rather than this component.
        val component = this
        return object : EnvironmentVariablesTextFieldWithBrowseButton() {
            override fun createDialog(): EnvironmentVariablesDialog {
                // The this passed here is the anonymous text field, which becomes the dialog's
                // parent.
                return object : EnvironmentVariablesDialog(this) {

                    override fun createEnvVariablesTable(variables: MutableList<EnvironmentVariable>, userList: Boolean): MyEnvVariablesTable {
                        return object : MyEnvVariablesTable(variables, userList) {
                            override fun createListModel(): ListTableModel<EnvironmentVariable> {
                                // Columns are name first, then value, matching the order the
                                // parent table uses.
                                return ListTableModel(AmplMyNameColumnInfo(), AmplMyValueColumnInfo())
                            }

                            // Name column with completion of the environment names known for the selected module
                            inner class AmplMyNameColumnInfo : MyEnvVariablesTable.MyNameColumnInfo() {
                                override fun getEditor(variable: EnvironmentVariable): TextCompletionTableCellEditor {
                                    return TextCompletionTableCellEditor(component.project, variable.name) {
                                        // With no module selected the supplier yields null instead
                                        // of a list of names.
                                        component.moduleClasspathCombo.selectedModule?.let {
                                            // Runs the name lookup inside a read action so it
                                            // reads project model data under the platform's read
                                            // lock.
                                            runReadAction { EnvironmentUtil.getEnvironmentNames(it) }
                                        }
                                    }
                                }
                            }

                            /**
                             * Declares no members, so value cells edit exactly as in the parent
                             * table.
                             */
                            inner class AmplMyValueColumnInfo : MyEnvVariablesTable.MyValueColumnInfo()
                        }
                    }
                }
            }
        }
    }
}
