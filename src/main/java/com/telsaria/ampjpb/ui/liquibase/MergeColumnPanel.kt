/*
 * Offers a dropdown that merges a dropColumn change with an addColumn change on the same table
 * into one modifyDataType or renameColumn tag, then looks for other changes that the merge makes
 * unnecessary. init builds the dropdown: the popup lists opposite changes for the target's table,
 * taken from the antagonist changes cache, and choosing one calls the subclass's updateXmlTag. The
 * two-node updateXmlTag writes the replacement tag, removes the drop node and notifies the user.
 * It then scans every ChangeModel node in the dialog tree against the UNNECESSARY_CHANGE_FINDER
 * rules, createIndex columns and paired foreign key drop/add changes, and shows what it finds.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.DropDownLink
import javax.swing.JList
import javax.swing.ListSelectionModel
import javax.swing.tree.DefaultMutableTreeNode

abstract class MergeColumnPanel(dialog: ChangeLogPreviewDialog, targetNode: DefaultMutableTreeNode) :
        AbstractMergePanel(dialog, targetNode) {

    companion object {
        /**
         * Each finder matches a change by tag name, then by table attribute and optionally a
         * column attribute; a null columnAttrName matches on table alone, and isNewColumnName =
         * false compares the column with the old name instead of the new one.
         */
        val UNNECESSARY_CHANGE_FINDER = listOf(
                UnnecessaryChangeFinder("addNotNullConstraint"),
                UnnecessaryChangeFinder("addForeignKeyConstraint", "baseTableName", "baseColumnNames"),
                UnnecessaryChangeFinder("addPrimaryKey", columnAttrName = "columnNames"),
                UnnecessaryChangeFinder("addUniqueConstraint", columnAttrName = "columnNames"),
                UnnecessaryChangeFinder("dropNotNullConstraint", isNewColumnName = false),
                UnnecessaryChangeFinder("dropForeignKeyConstraint", "baseTableName", null),
                UnnecessaryChangeFinder("dropPrimaryKey", columnAttrName = null),
                UnnecessaryChangeFinder("dropUniqueConstraint", columnAttrName = null),
                UnnecessaryChangeFinder("dropIndex", columnAttrName = null)
        )
    }

    /**
     * Column name the target change refers to; the renderer compares it with getNewColumnName of
     * each candidate to label the merge.
     */
    abstract fun getOldColumnName(targetXmlTag: XmlTag?): String?

    abstract fun getNewColumnName(valueTag: XmlTag?): String?

    fun init() {
        // The lambda builds the popup, reading the target node's table name at that moment.
        val mergeField: DropDownLink<String> = DropDownLink(
                getDropDownCaption()
        ) { _ ->
            val targetChangeModel = targetNode.userObject as ChangeModel
            val targetXmlTag = targetChangeModel.xmlTag
            val tableName = targetXmlTag?.getAttributeValue("tableName")
            // Without a tableName attribute the popup is empty.
            val allPopupChangeNodes = tableName?.let { getPopupChangeNodes(it) } ?: listOf()
            JBPopupFactory.getInstance()
                    .createPopupChooserBuilder(allPopupChangeNodes)
                    .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                    .setRenderer(object : ColoredListCellRenderer<DefaultMutableTreeNode>() {
                        override fun customizeCellRenderer(
                                list: JList<out DefaultMutableTreeNode>,
                                value: DefaultMutableTreeNode?,
                                index: Int,
                                selected: Boolean,
                                hasFocus: Boolean
                        ) {
                            // Nodes whose user object is not a ChangeModel render as blank rows.
                            val valueChangeModel = value?.userObject as? ChangeModel
                                    ?: return
                            append(valueChangeModel.presentableName)
                            val oldColumnName = getOldColumnName(targetXmlTag)
                            val newColumnName = getNewColumnName(valueChangeModel.xmlTag)
                            // Mirrors the choice in updateXmlTag: equal names give modifyDataType,
                            // different names give renameColumn.
                            if (oldColumnName == newColumnName) {
                                append(" -> modifyDataType", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                            } else {
                                append(" -> renameColumn", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                            }
                        }
                    })
                    .setItemChosenCallback { selectedNode -> updateXmlTag(selectedNode) }
                    .createPopup()
        }
        addMergeComponent(mergeField)
    }

    /**
     * Reads only the first child tag, which holds the added column's attributes.
     */
    fun getAttrValueFromAddTag(addColumnTag: XmlTag?, attrName: String) =
            addColumnTag?.subTags?.firstOrNull()?.getAttributeValue(attrName)

    /**
     * The table name comes from the add tag, the old name from the drop tag's columnName, and the
     * new name and type from the add tag's first child.
     */
    protected fun updateXmlTag(dropColumnNode: DefaultMutableTreeNode, addColumnNode: DefaultMutableTreeNode) {
        val addTag = (addColumnNode.userObject as? ChangeModel)?.xmlTag ?: return
        val dropTag = (dropColumnNode.userObject as? ChangeModel)?.xmlTag ?: return
        val oldColumnName = dropTag.getAttributeValue("columnName")
        val newColumnName = getAttrValueFromAddTag(addTag, "name")
        val newType = getAttrValueFromAddTag(addTag, "type")
        val tableName: String? = addTag.getAttributeValue("tableName")

        // Example: dropping users.email and adding users.email_address of type varchar(255) gives
        // renameColumn with oldColumnName email, newColumnName email_address and columnDataType
        // varchar(255). Dropping and re-adding email gives modifyDataType instead.
        val newTagSource = if (oldColumnName == newColumnName) {
            "<modifyDataType tableName=\"$tableName\" columnName=\"$oldColumnName\" newDataType=\"$newType\"/>"
        } else {
            "<renameColumn tableName=\"$tableName\" oldColumnName=\"$oldColumnName\" newColumnName=\"$newColumnName\" columnDataType=\"$newType\"/>"
        }

        replaceDropTag(addColumnNode, dropTag, newTagSource)
        removeDropAndSelectAdd(dropColumnNode, addColumnNode)

        HNotificationManager.getInstance(dialog.getProject())
                .showNotification(LiquibaseResourceBundle.message("merge.changes.successful"))

        // The dependency search runs only when the table, old and new names are all present.
        if (tableName != null && oldColumnName != null && newColumnName != null) {
            findAndShowDependsChanges(tableName, oldColumnName, newColumnName)
        }
    }

    private fun findAndShowDependsChanges(tableName: String, oldColumnName: String, newColumnName: String) {
        val tree = dialog.tree
        // The second argument to getChildrenNodeByUserObjectType is true, so every ChangeModel
        // node in the tree is collected and checked.
        val changeNodes = tree.rootNode.getChildrenNodeByUserObjectType(ChangeModel::class.java, true)
        val dependsChanges = findUnnecessaryChanges(tableName, oldColumnName, newColumnName, changeNodes)
        showUnnecessaryDialog(dependsChanges)
    }

    private fun findUnnecessaryChanges(tableName: String, oldColumnName: String, newColumnName: String, changeNodes: Collection<DefaultMutableTreeNode>): List<DefaultMutableTreeNode> {
        val dependsChanges = ArrayList<DefaultMutableTreeNode>()
        for (changeNode in changeNodes) {
            val changeModel = changeNode.userObject as? ChangeModel ?: continue
            val changeTagName = changeModel.tagName
            val changeXmlTag = changeModel.xmlTag ?: continue
            // A change can match more than one finder; in that case it is added once for each
            // match.
            for (changeFinder in UNNECESSARY_CHANGE_FINDER) {
                if (changeFinder.tagName == changeTagName) {
                    val currTableName = changeXmlTag.getAttributeValue(changeFinder.tableAttrName)
                    val columnAttrName = changeFinder.columnAttrName
                    if (columnAttrName == null) {
                        if (currTableName == tableName) {
                            dependsChanges.add(changeNode)
                        }
                        continue
                    }
                    // Example: addForeignKeyConstraint on baseTableName users with baseColumnNames
                    // email_address matches a rename to email_address, while dropNotNullConstraint
                    // with columnName email matches the old name.
                    val currColumnName = changeXmlTag.getAttributeValue(columnAttrName)
                    if (currTableName == tableName &&
                            (changeFinder.isNewColumnName && currColumnName == newColumnName
                                    || !changeFinder.isNewColumnName && currColumnName == oldColumnName)) {
                        dependsChanges.add(changeNode)
                    }
                }
            }
            // createIndex matches when any of its column children has the new name, compared
            // case-insensitively.
            if (changeTagName == "createIndex") {
                val currTableName = changeXmlTag.getAttributeValue("tableName")
                if (currTableName == tableName) {
                    val indexColumnNames = changeXmlTag
                            .subTags
                            .filter { it.localName == "column" }
                            .map { it.getAttributeValue("name")?.lowercase() }
                    if (indexColumnNames.contains(newColumnName.lowercase())) {
                        dependsChanges.add(changeNode)
                    }
                }
            }
        }
        // Foreign key pairs are appended after the per-node matches.
        dependsChanges.addAll(findRelatesFkConstraints(tableName, newColumnName, changeNodes))

        return dependsChanges
    }

    /**
     * Returns each dropForeignKeyConstraint node paired with an addForeignKeyConstraint node that
     * has the same base table and constraint name and references the renamed column. The drop node
     * is added before its add node.
     */
    private fun findRelatesFkConstraints(tableName: String, newColumnName: String,
                                         changeNodes: Collection<DefaultMutableTreeNode>): Collection<DefaultMutableTreeNode> {
        val dropFkConstraintModels = changeNodes
                .mapNotNull { DropFkConstraintModel.create(it) }
        // With no foreign key drops, no pair can exist, so the scan is skipped.
        if (dropFkConstraintModels.isEmpty()) {
            return emptyList()
        }
        val result = ArrayList<DefaultMutableTreeNode>()
        for (addConstraintChange in changeNodes) {
            val changeModel = addConstraintChange.userObject as? ChangeModel ?: continue
            val xmlTag = changeModel.xmlTag ?: continue
            if (xmlTag.localName != "addForeignKeyConstraint") {
                continue
            }
            val refColumnNames = xmlTag.getAttributeValue("referencedColumnNames")
            val refTableName = xmlTag.getAttributeValue("referencedTableName")
            // referencedColumnNames must equal the new name exactly, so a multi-column list such
            // as "a,b" never matches.
            if (refColumnNames != newColumnName || refTableName != tableName) {
                continue
            }
            val baseTableName = xmlTag.getAttributeValue("baseTableName") ?: continue
            val constraintName = xmlTag.getAttributeValue("constraintName") ?: continue
            val dropConstraintChange = dropFkConstraintModels
                    .firstOrNull { it.baseTableName == baseTableName && it.constraintName == constraintName }
            if (dropConstraintChange != null) {
                result.add(dropConstraintChange.node)
                result.add(addConstraintChange)
            }
        }

        return result
    }

    /**
     * A create change is offered the table's drop changes, and any other change is offered the
     * create changes. A table missing from the cache yields an empty list.
     */
    private fun getPopupChangeNodes(tableName: String): List<DefaultMutableTreeNode> {
        val item: AntagonistChangesCache.ChangeItem? = tree.antagonistChangesCache.columns[tableName]
        return if (item == null) {
            listOf()
        } else {
            if (isCreateChange()) {
                item.dropChanges
            } else {
                item.createChanges
            }
        }
    }

    /**
     * The defaults cover the usual attributes tableName and columnName, compared with the new
     * column name.
     */
    class UnnecessaryChangeFinder(
            val tagName: String,
            val tableAttrName: String = "tableName",
            val columnAttrName: String? = "columnName",
            val isNewColumnName: Boolean = true
    )
}
