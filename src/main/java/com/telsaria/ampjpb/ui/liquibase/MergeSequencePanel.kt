/*
 * Lets the user pair a sequence drop with a sequence create and replace them with one
 * renameSequence change. init puts a drop-down link on the panel. Clicking it opens a
 * single-choice popup of candidate nodes taken from the tree's antagonist cache, and choosing one
 * calls the subclass's updateXmlTag. That call then goes to the two-node updateXmlTag here, which
 * builds the rename tag from both changes' attributes and passes it to replaceDropTag and
 * removeDropAndSelectAdd.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.components.DropDownLink

import javax.swing.JList
import javax.swing.ListSelectionModel
import javax.swing.tree.DefaultMutableTreeNode

abstract class MergeSequencePanel(dialog: ChangeLogPreviewDialog,
                                    targetNode: DefaultMutableTreeNode) :
        AbstractMergePanel(dialog, targetNode) {

    fun init() {
        // The candidate list is read inside the click handler, so each popup uses the cache as it
        // stands when it opens, not when the panel was built.
        val mergeField = DropDownLink(getDropDownCaption(), { _ ->
            val allPopupChangeNodes = getPopupChangeNodes()
            val builder = JBPopupFactory.getInstance()
                    .createPopupChooserBuilder(allPopupChangeNodes)
                    .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                    .setRenderer(object : ColoredListCellRenderer<DefaultMutableTreeNode>() {
                        override fun customizeCellRenderer(list: JList<out DefaultMutableTreeNode>,
                                                           value: DefaultMutableTreeNode?,
                                                           index: Int, selected: Boolean, hasFocus: Boolean) {
                            // Entries whose user object is not a ChangeModel are left blank rather
                            // than failing.
                            val model = value?.userObject as? ChangeModel
                                    ?: return

                            append(model.presentableName)
                        }
                    })
            builder.setItemChosenCallback { updateXmlTag(it) }
                    .createPopup()
        })

        addMergeComponent(mergeField)
    }

    /**
     * The merge does nothing unless both nodes carry a ChangeModel with an XML tag.
     */
    protected fun updateXmlTag(dropSequenceNode: DefaultMutableTreeNode, createSequenceNode: DefaultMutableTreeNode) {
        val createTag = (createSequenceNode.userObject as? ChangeModel)?.xmlTag
                ?: return
        val dropTag = (dropSequenceNode.userObject as? ChangeModel)?.xmlTag
                ?: return

        // The old name is taken from the drop tag, while the new name and the schema are taken
        // from the create tag.
        val oldSequenceName = dropTag.getAttributeValue("sequenceName")
        val newSequenceName = createTag.getAttributeValue("sequenceName")
        val schemaName = createTag.getAttributeValue("schemaName")

        var newTagSource = """<renameSequence oldSequenceName="$oldSequenceName" newSequenceName="$newSequenceName""""
        // schemaName is written only when it is neither null nor blank. For example, drop "s1",
        // create "s2" and schema "app" give <renameSequence oldSequenceName="s1"
        // newSequenceName="s2" schemaName="app"/>.
        if (!schemaName.isNullOrBlank()) {
            newTagSource = "$newTagSource schemaName=\"$schemaName\""
        }
        newTagSource = "$newTagSource/>"

        // The new source is built before these calls, and both tags are read before either call
        // runs.
        replaceDropTag(createSequenceNode, dropTag, newTagSource)
        removeDropAndSelectAdd(dropSequenceNode, createSequenceNode)
    }


    private fun getPopupChangeNodes(): List<DefaultMutableTreeNode> {
        val changeItem = tree.antagonistChangesCache.sequences
        // A create-side panel offers drop changes and a drop-side panel offers create changes, so
        // the popup only lists the opposite kind.
        return if (isCreateChange()) changeItem.dropChanges else changeItem.createChanges
    }

}
