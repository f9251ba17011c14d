/*
 * Edits a list of authorization rules as a master-details tree, where each node holds an
 * AuthorizeRequestsConfigurable whose details panel edits one rule. Rules report edits back
 * through onConfigurableChange, which marks the component dirty and redraws the tree. authModel
 * reads the rules back into a model in tree order. In single-rule mode the list pane is collapsed
 * and no toolbar actions are offered.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampintellij.util.getEllipsis
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.CommonActionsPanel
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.StatusText
import javax.swing.JComponent
import javax.swing.tree.DefaultTreeModel

class AuthorizeRequestsMasterDetails(
    private val project: Project,
    private val valuesProvider: AuthorizeRequestsConfigurable.ValuesProvider,
    private val isSingleRules: Boolean = false
) : MasterDetailsComponent(), AuthorizeRequestsConfigurable.Listener {

    /**
     * Read by isModified. Edits and deletes set it, and only resetHasChanges clears it. Adding a
     * rule through addConfigurable does not set it.
     */
    private var hasChanges = false

    init {
        // Stacks the rule list above the details panel instead of placing them side by side.
        splitter.orientation = true
        if (isSingleRules) {
            // A proportion of 0 gives the rule list no space, so only the details of the single
            // rule show.
            splitter.proportion = 0f
        } else {
            splitter.proportion = 0.55f
        }

        initTree()
        myTree.cellRenderer = AuthorizeRequestsTreeCellRenderer()

        myTree.emptyText.text = "No rules added"
        // The link runs the same path as the Add action, so a rule created here is also marked as
        // new.
        myTree.emptyText.appendSecondaryText(
            getEllipsis("Add rule"),
            SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
        ) { addEmptyConfigurable() }

        // Shows the Add shortcut after the link. MyAddConfigurationAction binds that same shortcut
        // to the tree.
        val shortcutText = KeymapUtil.getFirstKeyboardShortcutText(
            CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.ADD)
        )
        myTree.emptyText.appendSecondaryText(
            " $shortcutText",
            StatusText.DEFAULT_ATTRIBUTES, null
        )
    }

    override fun getEmptySelectionString(): String {
        return "Select rule to configure"
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return myTree
    }

    fun resetHasChanges() {
        hasChanges = false
    }

    override fun isModified(): Boolean {
        return hasChanges
    }

    override fun onConfigurableChange() {
        hasChanges = true
        // Redraws the tree so the renderer picks up the changed rule text.
        TREE_UPDATER.run()
    }

    private fun addEmptyConfigurable(): AuthorizeRequestsConfigurable {
        val configurable = addConfigurable()
        // Only rules added from the empty-list link or the Add action are flagged as new. Rules
        // that callers add through addConfigurable are not.
        configurable.vm.isNew = true
        return configurable
    }

    /**
     * The view model is configured before the node is built, so the first render already shows its
     * values. Each insert goes to index 0, so the tree lists the newest rule first, and the new
     * node is selected.
     */
    fun addConfigurable(configureViewModel: (AuthorizeRequestsConfigurable.ViewModel) -> Unit = {}): AuthorizeRequestsConfigurable {
        val configurable = AuthorizeRequestsConfigurable(project, this, valuesProvider)
        configureViewModel(configurable.vm)
        val newNode = MyNode(configurable)
        val model = myTree.model as DefaultTreeModel
        model.insertNodeInto(newNode, myRoot, 0)
        selectNodeInTree(newNode, true)
        return configurable
    }

    fun cleanConfigurables() {
        // Clears nodes without going through the tree model and leaves hasChanges untouched.
        myRoot.removeAllChildren()
    }

    override fun getDisplayName(): String {
        return ""
    }

    override fun createActions(fromPopup: Boolean): List<AnAction> {
        // In single-rule mode there is no toolbar, so the one rule cannot be added or deleted
        // here.
        return if (isSingleRules) emptyList() else listOf(
            MyAddConfigurationAction(),
            MyDeleteConfigurationAction(),
            object : FillWithTestValuesAction() {
                // Sends the generated test values into this component's own addConfigurable.
                override fun addConfigurable(configureViewModel: (AuthorizeRequestsConfigurable.ViewModel) -> Unit) {
                    this@AuthorizeRequestsMasterDetails.addConfigurable(configureViewModel)
                }
            }
        )
    }

    val authModel: AuthorizeRequestsModel get() {
        // Skips children that are not MyNode or whose configurable is another type. The list
        // follows tree order, newest first.
        val expressions = myRoot.children().asIterator().asSequence()
            .mapNotNull { it as? MyNode }
            .mapNotNull { it.configurable as? AuthorizeRequestsConfigurable }
            .map { it.editableObject }
            .toList()
        // In single-rule mode only the topmost rule is used.
        return if (isSingleRules) SingleAuthorizeRequestModel(expressions.first())
        else AuthorizeRequestsModel(expressions)
    }

    fun validateAll(): List<ValidationInfo> {
        // Passes only when there is at least one rule and every rule is valid
        val isValid = myRoot.children().asIterator().asSequence()
            .mapNotNull { it as? MyNode }
            .mapNotNull { it.configurable as? AuthorizeRequestsConfigurable }
            .toList()
            .let { rules -> rules.isNotEmpty() && rules.all { it.vm.isValid() } }
        // Every rule must be valid; the empty message only blocks confirmation.
        return if (!isValid) listOf(ValidationInfo("")) else emptyList()
    }

    inner class MyAddConfigurationAction : AnAction() {

        init {
            // The shortcut is registered on the tree, so it acts only while the tree has focus.
            registerCustomShortcutSet(
                CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.ADD),
                myTree
            )
            templatePresentation.apply {
                text = SpringBundle.message("add.configuration")
                icon = AllIcons.General.Add
            }
        }

        override fun actionPerformed(e: AnActionEvent) {
            addEmptyConfigurable()
        }
    }

    private inner class MyDeleteConfigurationAction : MyDeleteAction() {
        override fun actionPerformed(e: AnActionEvent) {
            // The parent action removes the selected node first, and then the component is marked
            // dirty and redrawn.
            super.actionPerformed(e)
            onConfigurableChange()
        }
    }
}

fun SimpleColoredComponent.appendBold(text: String) {
    append(text, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
}
