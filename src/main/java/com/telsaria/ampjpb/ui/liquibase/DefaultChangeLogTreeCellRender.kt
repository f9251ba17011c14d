/*
 * Renders each node of the change log tree by the type of its user object. Change logs and change
 * sets show their name with a grey kind suffix and an icon. Changes show a name coloured by danger
 * level, the location string and the tag's icon. The "Ignored" node is shown bold with an ignore
 * icon. Values that are not DefaultMutableTreeNode render nothing.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.icons.AllIcons
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

open class DefaultChangeLogTreeCellRender : ColoredTreeCellRenderer() {

    override fun customizeCellRenderer(
            tree: JTree, value: Any?, selected: Boolean,
            expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean
    ) {
        if (value !is DefaultMutableTreeNode)
            return

        val userObject = value.userObject
        when (userObject) {
            is ChangeLogModel -> {
                append(userObject.fileName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                append(" dbChangeLog", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                icon = JpaIcons.Liquibase.Changelog
            }
            is ChangeSetModel -> {
                append(userObject.id)
                append(" changeSet", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                icon = JpaIcons.Liquibase.Changeset
            }
            is ChangeModel -> {
                val tagName = userObject.tagName
                append(
                        userObject.presentableName,
                        SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, userObject.dangerLevel.color)
                )
                append(" " + getLocationString(tagName), SimpleTextAttributes.GRAYED_ATTRIBUTES)
                val icon: Icon
                // Changes under the Ignored node never get the intention bulb; elsewhere it
                // appears only when the tree is a ChangeLogTree reporting intentions for this node
                // and tag.
                if ((value.parent as? DefaultMutableTreeNode)?.userObject != "Ignored") {
                    val nodeContainsIntentions = (tree as? ChangeLogTree)?.isNodeContainsIntentions(value, tagName) ?: false
                    if (nodeContainsIntentions) {
                        // The bulb and the tag icon are layered over a 34 by 16 empty icon, which
                        // gives the combined icon its size.
                        val layeredIcon = LayeredIcon(3)
                        layeredIcon.setIcon(EmptyIcon.create(34, 16), 0)
                        layeredIcon.setIcon(AllIcons.Actions.IntentionBulb, 1, 7)
                        layeredIcon.setIcon(LiquibaseConstant.getIconByTag(tagName), 2, 3)
                        icon = layeredIcon
                    } else {
                        icon = LiquibaseConstant.getIconByTag(tagName)
                    }
                } else {
                    icon = LiquibaseConstant.getIconByTag(tagName)
                }
                this.icon = icon
            }
            "Ignored" -> {
                append(userObject.toString(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                icon = AllIcons.Vcs.Ignore_file
            }
            else -> {
                append(userObject.toString())
            }
        }
    }

    /**
     * Subclasses can override this to show something other than the tag name after the change's
     * name.
     */
    protected open fun getLocationString(tagName: String): String {
        return tagName
    }

}
