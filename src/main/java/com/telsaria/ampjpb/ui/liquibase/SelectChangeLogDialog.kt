/*
 * Dialog that asks the user to pick a changelog node from a ChangeLogTree or choose to create a
 * new one. Calling init() in the constructor builds the center panel, which fills a combo box with
 * the nodes followed by a sentinel string. getChangeLogNode reads back the choice.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.tree.DefaultMutableTreeNode

open class SelectChangeLogDialog(project: Project, val tree: ChangeLogTree) : HDialogWrapper(project) {

    companion object {
        /**
         * Sentinel added as the last combo item. Selecting it makes getChangeLogNode return null.
         */
        const val NEW_CHANGE_LOG  = "New Changelog"
    }

    /**
     * Assigned in createCenterPanel. Reading it before init() runs throws.
     */
    lateinit var changeLogField: ComboBox<Any>

    init {
        title = LiquibaseResourceBundle.message("choose.change.log")
        init()
    }

    override fun createCenterPanel(): JComponent? {
        // The element type is Any because the items mix tree nodes and the NEW_CHANGE_LOG string.
        changeLogField = ComboBox<Any>()
        getChangeLogNodes().forEach {
            changeLogField.addItem(it)
        }
        changeLogField.addItem(NEW_CHANGE_LOG)
        changeLogField.renderer = ChangeLogCellRender()
        return createFormBuilder().panel
    }

    /**
     * Subclasses can override this to add rows. It runs after changeLogField has been filled.
     */
    open fun createFormBuilder(): FormBuilder {
        return FormBuilder.createFormBuilder()
                .addLabeledComponent(LiquibaseResourceBundle.title("change.log"), changeLogField)
    }

    /**
     * Get nodes of model {@link ChangeLogModel} from {@link ChangeLogTree}
     * */
    protected open fun getChangeLogNodes(): Collection<DefaultMutableTreeNode> {
        return tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java)
    }

    /**
     * Render for [changeLogField]
     * */
    open inner class ChangeLogCellRender : ColoredListCellRenderer<Any>() {
        override fun customizeCellRenderer(
            list: JList<out Any>,
            value: Any?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // Strings such as the sentinel are shown as they are, nodes holding a ChangeLogModel
            // show its fileName, and any other value renders blank.
            if (value is String) {
                append(value)
            } else if (value is DefaultMutableTreeNode && value.userObject is ChangeLogModel) {
                append((value.userObject as ChangeLogModel).fileName)
            }
        }
    }

    /**
     * Returns null when the sentinel or nothing is selected.
     */
    fun getChangeLogNode(): DefaultMutableTreeNode? {
        return changeLogField.selectedItem as? DefaultMutableTreeNode
    }
}
