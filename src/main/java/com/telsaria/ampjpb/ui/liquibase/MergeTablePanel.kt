/*
 * Merges a table drop with a table create into one renameTable change, and then points out changes
 * that still name the table. init puts a drop-down link on the panel. The link opens a popup of
 * opposite-kind table changes from the tree's antagonist cache. Choosing one calls the subclass's
 * updateXmlTag, which calls the two-node version. That version builds and applies the rename,
 * shows a success notification, and then searches every ChangeModel node in the dialog's tree for
 * foreign-key, index and unique-constraint changes that refer to the table. Any matches are passed
 * to showUnnecessaryDialog.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.components.DropDownLink

import javax.swing.JList
import javax.swing.ListSelectionModel
import javax.swing.tree.DefaultMutableTreeNode

abstract class MergeTablePanel(dialog: ChangeLogPreviewDialog,
                                    targetNode: DefaultMutableTreeNode) :
        AbstractMergePanel(dialog, targetNode) {

    companion object {
        /**
         * Each entry pairs a change tag with the attribute that holds its table name. The flag
         * picks which name to compare: true compares the create (new) name for add changes, and
         * false compares the drop (old) name for drop changes.
         */
        val UNNECESSARY_CHANGE_FINDER = listOf(
                UnnecessaryChangeFinder("addForeignKeyConstraint", "baseTableName", true),
                UnnecessaryChangeFinder("dropForeignKeyConstraint", "baseTableName", false),

                UnnecessaryChangeFinder("createIndex", "tableName", true),
                UnnecessaryChangeFinder("dropIndex", "tableName", false),

                UnnecessaryChangeFinder("addUniqueConstraint", "tableName", true),
                UnnecessaryChangeFinder("dropUniqueConstraint", "tableName", false)
        )
    }

    fun init() {
        // The candidate nodes are fetched on each click, so the popup reflects the cache at that
        // moment.
        val addColumnField = DropDownLink(getDropDownCaption(), { _ ->
            val allPopupChangeNodes = getPopupChangeNodes()
            val builder = JBPopupFactory.getInstance()
                    .createPopupChooserBuilder(allPopupChangeNodes)
                    .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                    .setRenderer(object : ColoredListCellRenderer<DefaultMutableTreeNode>() {
                        override fun customizeCellRenderer(list: JList<out DefaultMutableTreeNode>,
                                                           value: DefaultMutableTreeNode?,
                                                           index: Int, selected: Boolean, hasFocus: Boolean) {
                            val model = value?.userObject as? ChangeModel
                                    ?: return

                            append(model.presentableName)
                        }
                    })
            builder.setItemChosenCallback { updateXmlTag(it) }
                    .createPopup()
        })

        addMergeComponent(addColumnField)
    }

    /**
     * Nothing happens if either node lacks a ChangeModel with an XML tag. The old name is read
     * from the drop tag, and the new name and schema from the create tag.
     */
    protected fun updateXmlTag(dropTableNode: DefaultMutableTreeNode, createTableNode: DefaultMutableTreeNode) {
        val createTag = (createTableNode.userObject as? ChangeModel)?.xmlTag
                ?: return
        val dropTag = (dropTableNode.userObject as? ChangeModel)?.xmlTag
                ?: return

        val oldTableName = dropTag.getAttributeValue("tableName")
        val newTableName = createTag.getAttributeValue("tableName")
        val schemaName = createTag.getAttributeValue("schemaName")

        // For example, drop "orders" and create "order_t" give <renameTable newTableName="order_t"
        // oldTableName="orders"/>, and schemaName is appended only when it is not blank.
        var newTagSource = """<renameTable newTableName="$newTableName" oldTableName="$oldTableName""""
        if (!schemaName.isNullOrBlank()) {
            newTagSource = "$newTagSource schemaName=\"$schemaName\""
        }
        newTagSource = "$newTagSource/>"

        replaceDropTag(createTableNode, dropTag, newTagSource)
        removeDropAndSelectAdd(dropTableNode, createTableNode)

        HNotificationManager.getInstance(dialog.getProject())
                .showNotification(LiquibaseResourceBundle.message("merge.changes.successful"))

        // The search for dependent changes is skipped when either table name attribute is absent,
        // although the rename and notification have already happened.
        if (oldTableName != null && newTableName != null) {
            findAndShowDependsChanges(oldTableName, newTableName)
        }
    }

    private fun findAndShowDependsChanges(oldTableName: String, newTableName: String) {
        val tree = dialog.tree
        // The search covers every ChangeModel node under the root, not just the two nodes that
        // were merged.
        val changeNodes = tree.rootNode.getChildrenNodeByUserObjectType(ChangeModel::class.java, true)

        val dependsChanges = findUnnecessaryChanges(oldTableName, newTableName, changeNodes)
        showUnnecessaryDialog(dependsChanges)
    }

    /**
     * Each finder has a different tag name, so at most one finder matches a node and no node is
     * added twice. For example, with old name "orders" and new name "order_t", a createIndex on
     * "order_t" and a dropIndex on "orders" are both collected, but a createIndex on "orders" is
     * not.
     */
    private fun findUnnecessaryChanges(oldTableName: String, newTableName: String,
                                       changeNodes: Collection<DefaultMutableTreeNode>): List<DefaultMutableTreeNode> {
        val dependsChanges = arrayListOf<DefaultMutableTreeNode>()

        changeNodes.forEach { changeNode ->
            val changeModel = changeNode.userObject as? ChangeModel
                    ?: return@forEach

            val changeTagName = changeModel.tagName
            val changeXmlTag = changeModel.xmlTag ?: return@forEach
            UNNECESSARY_CHANGE_FINDER.forEach { changeFinder ->
                if (changeFinder.tagName == changeTagName) {
                    val tableName = changeXmlTag.getAttributeValue(changeFinder.tableAttrName)
                    if ((changeFinder.isNewTableName && tableName == newTableName) ||
                            (!changeFinder.isNewTableName && tableName == oldTableName)) {
                        dependsChanges += changeNode
                    }
                }
            }
        }

        return dependsChanges
    }


    private fun getPopupChangeNodes(): List<DefaultMutableTreeNode> {
        // The popup offers the opposite kind of table change from the one this panel holds.
        val changeItem = tree.antagonistChangesCache.tables
        return if (isCreateChange()) changeItem.dropChanges else changeItem.createChanges
    }

    /**
     * A single matching rule for findUnnecessaryChanges.
     */
    class UnnecessaryChangeFinder(val tagName: String, val tableAttrName: String, val isNewTableName: Boolean)
}
