/*
 * Builds the Swing control for each changelog property shown in the preview dialog and binds it to
 * that property's model, so that edits are committed back through the presentation model. The form
 * is constructed with this factory, and createComponent returns one control per known property id,
 * or null for any other id. Some controls also register listeners: a save type change shows or
 * hides the dependent fields through changedSaveType, and file name or connection changes refresh
 * the dialog's tree. Which save types and data sources are offered depends on the dialog's
 * settings and database properties.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.db.connection.DataSourceField
import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.liquibase.writer.ChangeLogWriterEP
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.model.dbprop.OfflineDbProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.ProjectBrowseDirectoryField
import com.telsaria.ampjpb.ui.propertyform.FormFieldFactory
import com.telsaria.ampjpb.ui.propertyform.FormPresentationModel
import com.telsaria.ampjpb.ui.propertyform.JFormHelper
import com.telsaria.ampjpb.ui.propertyform.SimplePropertyForm
import com.intellij.openapi.project.Project
import com.intellij.util.ui.ComponentWithEmptyText

import java.beans.PropertyChangeEvent

import javax.swing.JComponent

class ChangeLogFieldFactory(val dialog: ChangeLogPreviewDialog,
                            val isMainChangeLog: Boolean
) : FormFieldFactory<ChangeLogModel> {

    val project = dialog.getProject()
    /**
     * changedSaveType looks fields up in this form by property id, so those ids must match the
     * cases handled in createComponent.
     */
    val form = SimplePropertyForm<ChangeLogModel>(this)

    override fun createComponent(presentationModel: FormPresentationModel<ChangeLogModel>, propertyId: String?): JComponent? {
        val propertyModel = presentationModel.getModel(propertyId)
        val valueModelChannel = presentationModel.triggerChannel
        val commitListener = Runnable { presentationModel.triggerCommit() }

        val dbProperties = dialog.dbProperties
        // Data stores are collected only for mock properties: the custom stores whose RDBMS
        // properties have the same type, sorted by name. A store that is not an AbstractRdbmsStore
        // yields a null type, so it matches only when the mock's type is also null. Any other
        // properties give an empty list.
        val dataStores = when (dbProperties) {
            is MockDbProperties -> {
                DataSourceLoader.getInstance(project).customDataStores
                        .filter { dbProperties?.type == (it as? AbstractRdbmsStore)?.dbProperties?.type }
                        .sortedBy { it.name }
            }
            else -> emptyList<CustomDataStore>()
        }

        val component = when (propertyId) {
            "saveType" -> {
                // Every later save type change re-applies field visibility through
                // changedSaveType.
                propertyModel.addModelValueChangeListener { changedSaveType(it) }
                val field = SaveTypeField(propertyModel)
                // Save types missing from the dialog settings are hidden, and File is never hidden
                // here.
                if (ChangeLogModel.SaveType.Scratch !in dialog.settings.availableSaveTypes) {
                    field.setVisible(ChangeLogModel.SaveType.Scratch, false)
                }
                if (ChangeLogModel.SaveType.Clipboard !in dialog.settings.availableSaveTypes) {
                    field.setVisible(ChangeLogModel.SaveType.Clipboard, false)
                }
                if (ChangeLogModel.SaveType.DatabaseConsole !in dialog.settings.availableSaveTypes) {
                    field.setVisible(ChangeLogModel.SaveType.DatabaseConsole, false)
                }
                // Database console is also hidden when there are no database properties, when they
                // are offline, or when mock properties match no custom data store.
                if (dbProperties == null || (dbProperties is MockDbProperties && dataStores.isEmpty())
                        || dbProperties is OfflineDbProperties) {
                    field.setVisible(ChangeLogModel.SaveType.DatabaseConsole, false)
                }
                field
            }
            "includeChangeLogPath" -> {
                val comboBox = ChangeLogField(project)
                val textField = comboBox.textField
                comboBox.createFileTextField()
                // The hint text is set only when the text field can show empty text.
                if (textField is ComponentWithEmptyText) {
                    textField.emptyText.text = LiquibaseResourceBundle.message("changelog.field.empty.text")
                }
                JFormHelper.bind(textField, propertyModel, valueModelChannel, commitListener)
                comboBox
            }
            "directory" -> {
                val projectBrowseDirectoryField = ProjectBrowseDirectoryField(project)
                val textField = projectBrowseDirectoryField.textField
                projectBrowseDirectoryField.createFileTextField()
                JFormHelper.bind(textField, propertyModel, valueModelChannel, commitListener)
                projectBrowseDirectoryField
            }
            "fileName" -> {
                // File name edits refresh the matching node in the dialog's tree.
                propertyModel.addModelValueChangeListener(UpdateTreeNodeListener(dialog.tree))
                JFormHelper.createTextField(propertyModel, valueModelChannel, commitListener)
            }
            "fileType" -> {
                // Each file type supported by a registered writer is listed once, even when
                // several writers share it.
                val availableTypes = ChangeLogWriterEP.getAll(project).map { it.supportedFileType() }.distinct()
                if (isMainChangeLog) {
                    // Only the main changelog passes file type changes on to the dialog.
                    propertyModel.addModelValueChangeListener { dialog.updateFileType(it.newValue as LiquibaseFileType) }
                }
                // This returns early, so the shared enabling step at the end is skipped. The combo
                // is enabled only for the main changelog, and only when not generating into the
                // selected editor.
                return JFormHelper.createComboBox<LiquibaseFileType>(propertyModel, availableTypes, true, false).apply {
                    isEnabled = isMainChangeLog && !dialog.isGenerateToSelectedEditor
                }
            }
            "includeAsFolder" -> JFormHelper.createCheckBox(propertyModel)
            "includeContext" -> {
                val liquibaseSearchHelper = LiquibaseSearchHelper.getInstance(project)
                dialog.createAutoCompletionField(liquibaseSearchHelper.findAllContexts(), propertyModel, commitListener)
            }
            "dbConnection" -> {
                propertyModel.addModelValueChangeListener(UpdateTreeNodeListener(dialog.tree))
                DataSourceField(project).apply {
                    // The data source field is filled only when matching stores exist, and each
                    // selection change is written into the property model.
                    if (dataStores.isNotEmpty()) {
                        this.initItems(dataStores = dataStores)
                    }
                    addPropertyChangeListener { propertyModel.value = getSelectedDataSource() }
                }
            }
            else -> return null
        }
        // Every control that reaches this step is disabled while generating into the selected
        // editor.
        component?.isEnabled = !dialog.isGenerateToSelectedEditor
        return component
    }

    /**
     * For example, File shows directory, fileName and the three include fields. Scratch shows only
     * fileName, and Clipboard hides all of them. DatabaseConsole hides all of them too, but may
     * show dbConnection.
     */
    private fun changedSaveType(event: PropertyChangeEvent) {
        val isFileType = event.newValue == ChangeLogModel.SaveType.File
        val dbProperties = dialog.dbProperties as? MockDbProperties

        form.setVisibleField("directory", isFileType)
        form.setVisibleField("fileName", event.newValue !in listOf(ChangeLogModel.SaveType.Clipboard, ChangeLogModel.SaveType.DatabaseConsole))
        // dbConnection appears only for mock properties whose form field exists, is a
        // DataSourceField and is not empty. A field not yet created counts as absent.
        val dbConnectionVisible = event.newValue == ChangeLogModel.SaveType.DatabaseConsole && dbProperties != null
                && form.getField<JComponent>("dbConnection").let { it != null && it is DataSourceField && !it.isEmpty}
        form.setVisibleField("dbConnection", dbConnectionVisible)
        form.setVisibleField("includeChangeLogPath", isFileType)
        form.setVisibleField("includeAsFolder", isFileType)
        form.setVisibleField("includeContext", isFileType)
    }

}
