/*
 * Builds the bean navigation settings dialog with the Kotlin UI DSL, binding each checkbox and
 * text field to a property of the shared BeanNavigationSettings service. Values move between the
 * widgets and the service through these bindings, not through direct field access. Two options
 * depend on a parent checkbox and are enabled only while it is ticked.
 */
package com.telsaria.ampsbb.bean.navigation.settings

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import javax.swing.JComponent

class BeanNavigationSettingsDialog(project: Project) : HDialogWrapper(project) {

    /**
     * The title is set before init(), and init() builds the dialog content by calling
     * createCenterPanel, so the panel exists only after this block runs.
     */
    init {
        title = "Settings"
        init()
    }

    override fun createCenterPanel(): JComponent {
        return panel {
            // One application-wide instance, so edits here affect every open project.
            val state = BeanNavigationSettings.getInstance()
            group("Code Preview") {
                // The variable is lateinit because the next row's enabledIf reads it, so this row
                // must be built first.
                lateinit var enablePreview: Cell<JBCheckBox>
                row {
                    enablePreview = checkBox("Enable code preview")
                        .bindSelected(state::enablePreview)
                }
                // This checkbox is editable only while code preview is ticked.
                row {
                    checkBox("Horizontal split")
                        .bindSelected(state::horizontalSplit)
                        .enabledIf(enablePreview.selected)
                }
            }
            group("Tree") {
                row {
                    checkBox("Root visible")
                        .bindSelected(state::rootVisible)
                }
                row {
                    checkBox("Section icons")
                        .bindSelected(state::showSectionIcons)
                }
                // The variable holds the location suffix checkbox. The indented row below uses it
                // to enable Show type only while the suffix is shown.
                lateinit var locationCombo: Cell<JBCheckBox>
                row {
                    locationCombo = checkBox("Show location suffix")
                        .bindSelected(state::showVariableLocationString)
                }
                indent {
                    row {
                        checkBox("Show type")
                            .bindSelected(state::showTypeForVariableInLocationString)
                            .enabledIf(locationCombo.selected)
                    }
                }
            }
            // Each text field binds straight to a caption string on the service.
            group("Captions") {
                row("Refers to caption:") {
                    textField().bindText(state::refersToCaption)
                }
                row("Referenced by caption:") {
                    textField().bindText(state::referencedByCaption)
                }
            }
        }
    }
}
