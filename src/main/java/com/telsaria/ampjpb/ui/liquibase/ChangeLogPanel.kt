/*
 * Builds the detail view shown when a change log node is selected in the preview tree. The top
 * part is a property form bound to the node's ChangeLogModel, and below it is an editor that shows
 * the change log as XML. Which fields the form shows is decided by the caption map, so the include
 * and file-type fields are added only when the dialog settings enable them. The XML text is
 * assembled from the original change log's property tags plus the source of up to
 * MAX_CHANGE_SET_ITEMS change sets. It is rendered in XML, reformatted and put into the dialog's
 * shared text editor.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.liquibase.LiquibaseCommandManager
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.XmlHelper
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.border.EmptyBorder
import javax.swing.tree.DefaultMutableTreeNode

class ChangeLogPanel(
    val dialog: ChangeLogPreviewDialog,
    changeLogNode: DefaultMutableTreeNode,
    changeLogTag: XmlTag?
) : BorderLayoutPanel() {

    companion object {
        /**
         * Caps how many change sets are rendered into the preview. For example, with 25 change
         * sets only the first 20 are shown, followed by a trailing XML comment saying so.
         */
        const val MAX_CHANGE_SET_ITEMS = 20
    }

    init {
        val changeLogModel = changeLogNode.userObject as ChangeLogModel

        // The first child among its siblings is treated as the main change log, and only that node
        // gets the main-log variant of the form.
        val isMainChangeLog = changeLogNode.previousSibling == null
        val changeLogForm = ChangeLogFieldFactory(dialog, isMainChangeLog).form

        val captionMap = mutableMapOf<String, String>()
        val dialogSettings = dialog.settings

        captionMap["saveType"] = LiquibaseResourceBundle.title("save.as")
        captionMap["directory"] = LiquibaseResourceBundle.title("directory")
        captionMap["fileName"] = LiquibaseResourceBundle.title("file.name")
        captionMap["dbConnection"] = LiquibaseResourceBundle.title("db.connection")
        // The include target, folder and context fields appear only when include settings are
        // enabled and the output is not being generated into the selected editor.
        if (dialogSettings.includeSettingsEnabled && !dialog.isGenerateToSelectedEditor) {
            captionMap["includeChangeLogPath"] = LiquibaseResourceBundle.title("include.to")
            captionMap["includeAsFolder"] = LiquibaseResourceBundle.title("include.folder")
            captionMap["includeContext"] = LiquibaseResourceBundle.title("include.context")
        }
        if (dialogSettings.fileTypeSettingsEnabled) {
            captionMap["fileType"] = LiquibaseResourceBundle.title("file.type")
        }

        // The keys of the caption map name ChangeLogModel properties, and the map is passed as a
        // read-only copy.
        changeLogForm.setBeanDataSourceAndCaptions(changeLogModel, captionMap.toMap())

        val newDbChangeLogSource = collectChangeLogSource(changeLogTag, changeLogNode)
        // getTextEditor reuses one editor per dialog, so each new selection replaces that editor's
        // text rather than creating another editor.
        val xmlFileEditor = dialog.getTextEditor(
            XmlHelper.reformatXmlSource(dialog.getProject(), newDbChangeLogSource)
        )

        val northPanel = JPanel(BorderLayout())
        northPanel.add(changeLogForm, BorderLayout.CENTER)
        // The dialog's single warning label is re-parented into each new panel, because adding a
        // Swing component removes it from its previous container.
        northPanel.add(dialog.warningLabel, BorderLayout.SOUTH)
        northPanel.border = EmptyBorder(2, 2, 10, 2)

        addToTop(northPanel)
        addToCenter(xmlFileEditor.component)
    }

    private fun collectChangeLogSource(changeLogTag: XmlTag?, changeLogNode: DefaultMutableTreeNode): String {
        // Property tags are copied verbatim from the original change log tag, one per line; a null
        // tag yields an empty string.
        val propertyTagSource = changeLogTag?.subTags?.filter { it.localName == "property" }?.joinToString("\n") { tag -> tag.text } ?: ""
        val changeSetNodes = changeLogNode.getChildrenNodeByUserObjectType(ChangeSetModel::class.java)
        // Every change set is rendered as XML whatever file type is chosen, and change sets for
        // which the writer returns null are skipped.
        val changeSetSources = changeSetNodes.take(MAX_CHANGE_SET_ITEMS).mapNotNull {
            dialog.collectChangeSetSource(it, LiquibaseFileType.XML)
        }

        val changeLogSource = changeSetSources.joinToString(separator = "")
        // The comment is added only when nodes were cut off. With exactly 20 change sets no
        // comment is added; with 21 it is added.
        val largeComment = if (changeSetNodes.size > MAX_CHANGE_SET_ITEMS) {
            "\n    <!-- Large changelog file. The first $MAX_CHANGE_SET_ITEMS changeSets are shown.  -->"
        } else {
            ""
        }

        // The schema location is built from the major and minor parts of the project's Liquibase
        // version.
        val liquibaseVersion = LiquibaseCommandManager.getInstance(dialog.getProject()).liquibaseVersion

        return """<databaseChangeLog
                        xmlns="http://www.liquibase.org/xml/ns/dbchangelog"
                        xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
                        xsi:schemaLocation="http://www.liquibase.org/xml/ns/dbchangelog
                                        http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-${liquibaseVersion.major}.${liquibaseVersion.minor}.xsd"
                        objectQuotingStrategy="QUOTE_ONLY_RESERVED_WORDS">
                    $propertyTagSource
                    $changeLogSource$largeComment
                </databaseChangeLog>
            """.trimMargin()
    }

}
