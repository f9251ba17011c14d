/*
 * Dialog that collects the schema options: file name, format, scope, and whether to save as a file
 * or a scratch, plus the package and source root fields of ClassAndPackageCreationDialog. Each
 * input is bound to a property of one PropertyGraph, so edits land straight in those properties,
 * and createResult reads them when the user confirms. Scope is not part of the model, and callers
 * read it through the scope getter after the dialog returns. The package and source root fields
 * are enabled only while save-as is FILE.
 */
package com.telsaria.ampsbb.frontend.openapi.action

import com.telsaria.ampintellij.ui.buttonsGroup
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import javax.swing.JComponent

class OpenApiSchemaDialog(project: Project,
        directory: PsiDirectory,
        private val showScopeParameter: Boolean)
    : ClassAndPackageCreationDialog<OpenApiSchemaModel>(project, directory,
        SpringFrontendMessageBundle.message("generateOpenApiSchema.title")) {

    private val graph = PropertyGraph()
    private val saveAs = graph.property(SaveAs.FILE)
    private val fileName = graph.property("openapi")
    private val format = graph.property(FileType.JSON)
    private val scopeProperty = graph.property(ScopeType.CLASS)
    /**
     * Read after the dialog closes; it stays CLASS when the scope row is hidden.
     */
    val scope get() = scopeProperty.get()

    init {
        // The width is 600, scaled by JBUI for screen density.
        setSize(JBUI.scale(600), -1)

        // The init block follows the property initializers, so the bound properties exist before
        // init() builds the panel through createCenterPanel.
        init()
    }

    override fun createCenterPanel(): DialogPanel {
        setupComponents()

        return panel {
            row(SpringBundle.title("filename")) {
                textField().bindText(fileName).align(AlignX.FILL).focused()
            }

            row(SpringBundle.title("configuration.format")) {
                comboBox(EnumComboBoxModel(FileType::class.java)).bindItem(format)
            }

            row(SpringBundle.title("scope")) {
                comboBox(EnumComboBoxModel(ScopeType::class.java)).bindItem(scopeProperty)
            }.visible(showScopeParameter)

            buttonsGroup(SpringBundle.title("saveAs"), null, SaveAs.values()) {
                when (it) {
                    SaveAs.FILE -> SpringBundle.message("file")
                    SaveAs.SCRATCH -> SpringBundle.message("scratch")
                }
            }.bindSelected(saveAs)

            row(SpringBundle.title("package")) {
                // transform derives a boolean from saveAs and is re-evaluated on each change, so
                // choosing SCRATCH disables this field and the source root field.
                cell(targetPackageField).align(AlignX.FILL).enabledIf(saveAs.transform { it == SaveAs.FILE })
            }
            row(EntityResourceBundle.title("source.root")) {
                cell(sourceRootField).align(AlignX.FILL).enabledIf(saveAs.transform { it == SaveAs.FILE })
            }
        }
    }


    /**
     * With null, the file name field marked focused() takes the initial focus.
     */
    override fun getPreferredFocusedComponent(): JComponent? = null

    override fun getClassNameErrorMessage() = ""
    override fun getPackageRecentKey() = ""

    /**
     * Built from the current property values, so the model reflects the user's last edits.
     */
    override fun createResult(): OpenApiSchemaModel =
            OpenApiSchemaModel(saveAs.get(), fileName.get(), format.get(), selectedDirectory)

    /**
     * No checks are made, so any input is accepted on OK.
     */
    override fun doValidateAll(): List<ValidationInfo> = mutableListOf()

    /**
     * Left empty, so no top panel is added.
     */
    override fun setupTopPanel() {
    }
}
