/*
 * Shows one Flyway change as an SQL preview, with an optional editor panel for its Liquibase tag
 * above it. Construction loads the model's SQL into a preview editor and then builds the top
 * panel. Edits in merge panels go through changeModelCreator. The not-null panel calls
 * generateSql, which wraps a copy of the single change in copied changeSet and databaseChangeLog
 * tags and asks the generator for SQL.
 */
package com.telsaria.ampjpb.flyway.ui

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.config.LiquibaseChange
import com.telsaria.ampjpb.flyway.LiquibaseSqlGenerator
import com.telsaria.ampjpb.flyway.action.FlywayChangeModel
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.AbstractChangePanel
import com.telsaria.ampjpb.ui.liquibase.AbstractMergePanel
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.telsaria.ampjpb.ui.liquibase.PreviewTextEditor
import com.intellij.notification.NotificationType
import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode

class FlywayChangePanel(dialog: FlywayDiffPreviewDialog,
                        changeNode: DefaultMutableTreeNode,
                        val model: FlywayChangeModel,
                        val dbProperties: DbProperties) :
    AbstractChangePanel(dialog, changeNode) {

    /**
     * Turns an edited tag into a model that carries its SQL, and falls back to the base creator's
     * model when generation returns null.
     */
    private val changeModelCreator = object : AbstractMergePanel.ChangeModelCreator() {
        override fun create(xmlTag: XmlTag): ChangeModel {
            val sql = generateSql(xmlTag)
            if (sql == null) {
                return super.create(xmlTag)
            }
            return FlywayChangeModel(xmlTag, LiquibaseChange.DangerLevel.SAFE, sql)
        }
    }

    init {
        val fileEditor = dialog.getTextEditor(model.sql)

        initTopPanel(changeNode, fileEditor)

        addToCenter(fileEditor.component)
    }

    private fun initTopPanel(changeNode: DefaultMutableTreeNode, fileEditor: PreviewTextEditor) {
        if (model.xmlTag == null) {
            return
        }

        val xmlTag = model.xmlTag ?: return

        val changeSetNode = changeNode.parent as? DefaultMutableTreeNode
        if (changeSetNode?.userObject == "Ignored") { // don't display additional panels for ignored changes
            return
        }

        val tagName = model.tagName
        // Only addNotNullConstraint gets the panel that regenerates SQL. Other tags go through
        // createAntagonistChangePanel, and when that returns null no top panel is added.
        val component = if (tagName == "addNotNullConstraint")
            FlywayAddNotNullConstraintPanel(fileEditor, xmlTag, this)
        else
            createAntagonistChangePanel(tagName)

        if (component != null) {
            // Merge panels get this panel's creator, so their edits produce models that carry SQL.
            if (component is AbstractMergePanel) {
                component.changeModelCreator = changeModelCreator
            }
            addToTop(component)
        }
    }

    /**
     * Returns null and shows a warning unless the tag is nested as databaseChangeLog, then
     * changeSet, then the change.
     */
    fun generateSql(changeTag: XmlTag): String? {
        val changeSetTag = changeTag.parentTag
        val dbChangeLogTag = changeSetTag?.parentTag
        if (changeSetTag != null && dbChangeLogTag != null && dbChangeLogTag.localName == "databaseChangeLog") {
            // The copies are emptied and refilled so the generator sees exactly one change in its
            // own set. The attributes of the set and the log are kept, and the children of the
            // original tags are not deleted.
            val tmpChangeSetTag = changeSetTag.copy() as XmlTag
            tmpChangeSetTag.subTags.forEach { child -> child.delete() }
            tmpChangeSetTag.addSubTag(changeTag.copy() as XmlTag, false)

            val tmpDbChangeLogTag = dbChangeLogTag.copy() as XmlTag
            tmpDbChangeLogTag.subTags.forEach { child -> child.delete() }
            tmpDbChangeLogTag.addSubTag(tmpChangeSetTag, false)

            // MockDbProperties is built from only the type of the configured properties.
            return LiquibaseSqlGenerator.getInstance(dialog.getProject())
                .generateOnlySql(tmpDbChangeLogTag, MockDbProperties(dbProperties.type))
        }
        HNotificationManager.getInstance(changeTag.project)
            .showNotification(LiquibaseResourceBundle
                .message("changelog.tag.add.not.null.constraint.not.found"), NotificationType.WARNING)
        return null
    }
}
