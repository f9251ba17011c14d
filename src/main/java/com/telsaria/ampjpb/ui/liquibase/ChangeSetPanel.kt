/*
 * Builds the editing panel for one changeset tree node, with a property form bound to the node's
 * ChangeSetModel above a preview editor that shows the changeset's XML. The dialog settings decide
 * which form rows appear, and the inner field factory builds the component for each row. Every row
 * shares a commit action. It first commits the form into the model, then, inside a write command,
 * rebuilds the changeset source from the tree node, reformats it and puts it in the preview
 * editor, so the preview follows each edit.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.telsaria.ampjpb.ui.propertyform.FormFieldFactory
import com.telsaria.ampjpb.ui.propertyform.FormPresentationModel
import com.telsaria.ampjpb.ui.propertyform.JFormHelper
import com.telsaria.ampjpb.ui.propertyform.SimplePropertyForm
import com.intellij.application.options.CodeStyle
import com.intellij.ide.highlighter.XmlFileType
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.codeStyle.CodeStyleSettingsManager
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.formatter.xml.XmlCodeStyleSettings
import com.intellij.psi.xml.XmlFile

import java.awt.BorderLayout

import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode

class ChangeSetPanel(val dialog: ChangeLogPreviewDialog, changeSetNode: DefaultMutableTreeNode) :
    JPanel(BorderLayout()) {

    /**
     * The node's user object must be a ChangeSetModel; any other object makes this cast throw and
     * the panel is never built.
     */
    private val changeSetItem: ChangeSetModel = changeSetNode.userObject as ChangeSetModel

    val project: Project = dialog.getProject()

    init {
        val xmlSource = dialog.collectChangeSetSource(changeSetNode, LiquibaseFileType.XML)
        val xmlFileEditor = dialog.getTextEditor(xmlSource)

        val formFieldFactory = ChangeSetFieldFactory(xmlFileEditor, changeSetNode)
        val changeSetForm = SimplePropertyForm<ChangeSetModel>(formFieldFactory)

        // Keys are the model's property names, so the form can pair each caption with a bean
        // property. Id and author are always listed; context, labels and DBMS are added only when
        // their setting is on.
        val propertyIdToCaptionMap = mutableMapOf(
            ChangeSetModel::id.name to "Id:",
            ChangeSetModel::author.name to "Author:"
        )
        if (dialog.settings.withContexts)
            propertyIdToCaptionMap[ChangeSetModel::context.name] = "Context:"

        if (dialog.settings.withLabels)
            propertyIdToCaptionMap[ChangeSetModel::labels.name] = "Labels:"

        if (dialog.settings.withDbms)
            propertyIdToCaptionMap[ChangeSetModel::dbms.name] = "DBMS:"

        changeSetForm.setBeanDataSourceAndCaptions(
            changeSetItem,
            propertyIdToCaptionMap.toMap()
        )
        // Id and author are editable only when the settings allow changeset editing.
        changeSetForm.setEnabledField(
            ChangeSetModel::id.name,
            dialog.settings.changeSetEditingAllowed
        )
        changeSetForm.setEnabledField(
            ChangeSetModel::author.name,
            dialog.settings.changeSetEditingAllowed
        )
        // DBMS is always read-only. It is shown only when the model holds a value, even if the
        // DBMS setting added its caption.
        changeSetForm.setEnabledField(ChangeSetModel::dbms.name, false)
        changeSetForm.setVisibleField(ChangeSetModel::dbms.name, changeSetItem.dbms != null)
        add(changeSetForm, BorderLayout.NORTH)

        add(xmlFileEditor.component, BorderLayout.CENTER)
    }

    // Reformats the XML with a temporary copy of the project code style that always wraps attributes
    private fun reformatXmlSource(source: String): String {
        // The text is parsed into an in-memory XML PSI file so the formatter has a tree to work
        // on; the file name only serves to create it.
        val sourceCodeFile = PsiFileFactory.getInstance(project).createFileFromText(
            "dummy.xml",
            XmlFileType.INSTANCE,
            source
        ) as XmlFile
        val codeStyleSettings = CodeStyle.getSettings(project)
        // Cloning leaves the project's own code style untouched, so the wrap setting exists only
        // in the copy, and doWithTemporarySettings applies that copy just for the reformat call.
        val cloneSettings = CodeStyleSettingsManager.getInstance().cloneSettings(codeStyleSettings)
        val xmlSettings = cloneSettings.getCustomSettings(XmlCodeStyleSettings::class.java) as XmlCodeStyleSettings
        xmlSettings.XML_ATTRIBUTE_WRAP = CommonCodeStyleSettings.WRAP_ALWAYS
        CodeStyle.doWithTemporarySettings(project, cloneSettings) {
            val codeStyleManager = CodeStyleManager.getInstance(project)
            codeStyleManager.reformat(sourceCodeFile)
        }
        return sourceCodeFile.text
    }

    /**
     * Builds one component per property, and every component calls the same commit action to
     * refresh the preview.
     */
    inner class ChangeSetFieldFactory(val xmlFileEditor: PreviewTextEditor, val changeSetNode: DefaultMutableTreeNode) :
        FormFieldFactory<ChangeSetModel> {

        val project: Project = this@ChangeSetPanel.dialog.getProject()

        override fun createComponent(presentationModel: FormPresentationModel<ChangeSetModel>, propertyId: String?): JComponent? =
            with(presentationModel.getModel(propertyId)) {
                val triggerChannel = presentationModel.triggerChannel
                // The order matters: the form is committed first so the model holds the edited
                // values before the source is rebuilt from the node. If the rebuilt source is
                // null, the editor is set to an empty string.
                val triggerCommit = Runnable {
                    presentationModel.triggerCommit()
                    WriteCommandAction.runWriteCommandAction(project) {
                        xmlFileEditor.setText(
                            this@ChangeSetPanel.dialog.collectChangeSetSource(changeSetNode)
                                ?.let { reformatXmlSource(it) } ?: ""
                        )
                    }
                }
                val liquibaseSearchHelper = LiquibaseSearchHelper.getInstance(project)
                when (propertyId) {
                    ChangeSetModel::author.name -> {
                        JFormHelper.createTextField(this, triggerChannel, triggerCommit)
                    }
                    ChangeSetModel::context.name -> {
                        // While the project is indexing (dumb mode), no contexts are searched and
                        // the field gets an empty suggestion list; labels below follow the same
                        // rule.
                        val allContexts = if (DumbService.getInstance(project).isDumb)
                            emptyList()
                        else
                            liquibaseSearchHelper.findAllContexts()
                        this@ChangeSetPanel.dialog.createAutoCompletionField(
                            allContexts,
                            this,
                            triggerCommit
                        )
                    }
                    ChangeSetModel::labels.name -> {
                        val allLabels = if (DumbService.getInstance(project).isDumb)
                            emptyList()
                        else
                            liquibaseSearchHelper.findAllLabels()
                        this@ChangeSetPanel.dialog.createAutoCompletionField(allLabels, this, triggerCommit)
                    }
                    ChangeSetModel::id.name -> {
                        // Only the id field registers this listener, which is given the dialog's
                        // tree.
                        addModelValueChangeListener(UpdateTreeNodeListener(this@ChangeSetPanel.dialog.tree))
                        JFormHelper.createTextField(this, triggerChannel, triggerCommit)
                    }
                    ChangeSetModel::dbms.name -> {
                        JFormHelper.createTextField(this, triggerChannel, triggerCommit)
                    }
                    else -> {
                        null
                    }
                }
            }
    }
}
