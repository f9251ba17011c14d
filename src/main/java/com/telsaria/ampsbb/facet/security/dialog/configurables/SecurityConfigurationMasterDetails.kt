/*
 * Builds the two-pane editor for a security configuration dialog, with a tree of configurations on
 * the left and the selected one's editor on the right. createConfigurables reads security models
 * for the module and class and turns each into a node. Nodes whose source is DEFAULT go under a
 * fixed "Autoconfigured" group; all others go at the root. The add action offers providers not yet
 * configured, and deleting a predefined node only disables it. configuredProviders and validateAll
 * look only at modified configurables, taken from the root and the group.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampsbb.facet.security.dialog.NewSecurityConfigurationDialog
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.securityConfigurationProviders
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityProviderConfigurable
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.service.security.SecurityModelsReaderService
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.roots.ui.configuration.projectRoot.TextConfigurable
import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.openapi.ui.Splitter
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.CommonActionsPanel
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SimpleTextAttributes

import java.awt.Dimension

class SecurityConfigurationMasterDetails(val configurationDialog: NewSecurityConfigurationDialog) : MasterDetailsComponent() {
    var showDefault: Boolean = false

    val module = configurationDialog.context.module
    val project = configurationDialog.project
    val securityService = SecurityModelsReaderService.getInstance(project).nonCached()
    /**
     * Holds the nodes made by the last createConfigurables call, in read order. The delete action
     * uses it to tell predefined nodes apart, and the renderer uses it to pick their colour.
     */
    val predefinedConfigurables = mutableListOf<MyNode>()
    /**
     * Every node passed to addNode, in insertion order, minus deleted ones; the comparator uses
     * each node's index here.
     */
    private val nodes = mutableListOf<MyNode>()
    /**
     * A plain group node, not a SecurityConfigurationNode, so collectNodes skips it even though it
     * is a root child; init adds it once.
     */
    val autoConfiguredNode = MyNode(TextConfigurable("autoconfigured", "Autoconfigured", "", "", SpringIcons.Security.rolesIcon))

    init {
        splitter.proportion = 0.3f
        splitter.dividerPositionStrategy = Splitter.DividerPositionStrategy.KEEP_FIRST_SIZE
        // The group is added only after the tree is initialised, and the property initialisers
        // above have already created nodes, so the addNode override can record it.
        reset()
        initTree()
        addNode(autoConfiguredNode, myRoot)
    }

    override fun getDisplayName(): String {
        return ""
    }

    override fun reInitWholePanelIfNeeded() {
        super.reInitWholePanelIfNeeded()
        // Only the widths matter here; the -1 height leaves the vertical size to the layout.
        master.minimumSize = Dimension(280, -1)
        detailsComponent.component.preferredSize = Dimension(600, -1)
    }

    override fun initTree() {
        super.initTree()
        myTree.cellRenderer = TreeCellRenderer()
        myTree.emptyText.text = "No configurations added"
    }

    override fun addNode(nodeToAdd: MyNode?, parent: MyNode?) {
        super.addNode(nodeToAdd, parent)
        if (nodeToAdd != null) {
            // A null node is passed to the superclass but not recorded, so it never takes part in
            // the ordering.
            nodes.add(nodeToAdd)
        }
    }

    override fun onItemDeleted(item: Any?) {
        super.onItemDeleted(item)
        // Removes by equality, so a node added twice keeps its later entry.
        nodes.remove(item)
    }

    override fun getNodeComparator(): Comparator<MyNode> = Comparator { o1: MyNode, o2: MyNode ->
        if (o1 == o2) {
            0
        } else if (o1 == autoConfiguredNode) {
            -1
        } else if (o2 == autoConfiguredNode) {
            1
        } else {
            // Puts the auto-configured group first whichever operand it is; every other pair
            // is ordered by reverse insertion into nodes, so a node added later sorts above one
            // added earlier. A node not in nodes has index -1 and sorts as the oldest.
            nodes.indexOf(o2).compareTo(nodes.indexOf(o1))
        }
    }

    private fun securityProviderConfigurables(): List<SecurityProviderConfigurationConfigurable<*>> {
        // Includes only direct children of the root and of the group; nodes whose configurable is
        // not the wrapper type become null and are dropped.
        return (collectNodes() + autoconfiguredNodes()).mapNotNull { it.configurable }
                .toList()
    }

    /**
     * Unmodified configurables, including untouched predefined ones, are left out, so only edited
     * or newly added configurations are returned.
     */
    fun configuredProviders(): List<SecurityModel> = securityProviderConfigurables().filter { it.isModified }.map { it.editableObject }.toList()

    override fun createActions(fromPopup: Boolean): List<AnAction> = listOf(
            CreateConfigurationGroup(),
            object : MyDeleteAction(this) {
                override fun actionPerformed(e: AnActionEvent) {
                    // A predefined node stays in the tree; user-added nodes are deleted through
                    // the normal path.
                    if (!predefinedConfigurables.contains(selectedNode)) {
                        super.actionPerformed(e)
                    } else {
                        // if user removes predefined configuration we just disable it
                        val node = selectedNode as? SecurityConfigurationNode<*>
                        // Unwraps the node's wrapper to the provider configurable inside it; if
                        // that is not a SimpleSecurityProviderConfigurable, the action does
                        // nothing.
                        val configurable = node?.configurable?.configurable
                        (configurable as? SimpleSecurityProviderConfigurable)?.setDisabled(true)
                    }
                }
            }
    )

    fun createConfigurables(classInfo: ClassInfo?) {
        // Only SecurityConfigurationNode children are removed, so the Autoconfigured group itself
        // survives a rebuild.
        removeNodes(collectNodes())
        removeNodes(autoconfiguredNodes())
        predefinedConfigurables.clear()
        // Each model is selected as it is added, so the last one in read order ends up selected.
        securityService.readSecurityModels(module, classInfo, ConfigurationPresentation.Scope.EDIT_CONFIGURATION)
                .forEach { description ->
                    val configurationContext = SecurityConfigurationContext(
                            configurationDialog.project,
                            module,
                            description.provider,
                            ConfigurationPresentation.Scope.EDIT_CONFIGURATION,
                            description.model,
                            classInfo
                    )
                    val node = addServiceNode(description.model.source, description.provider.configurable(configurationContext))
                    predefinedConfigurables.add(node)
                    selectNodeInTree(node)
                }
    }

    private fun collectNodes(): List<SecurityConfigurationNode<*>> {
        // Reads only direct children of the root; nodes nested under the group are not returned.
        val enumeration = myRoot.children()
        return enumeration.asSequence()
                .mapNotNull { it as? SecurityConfigurationNode<*> }
                .toList()
    }

    private fun autoconfiguredNodes(): List<SecurityConfigurationNode<*>> {
        val enumeration = autoConfiguredNode.children()
        return enumeration.asSequence()
                .mapNotNull { it as? SecurityConfigurationNode<*> }
                .toList()
    }

    private fun addServiceNode(source: SecurityModelSource, configurable: SecurityProviderConfigurable<*>): SecurityConfigurationNode<*> {
        val node = SecurityConfigurationNode(source, SecurityProviderConfigurationConfigurable(configurable))
        // Only DEFAULT-source nodes go under the Autoconfigured group; every other source,
        // including PROPERTIES, is placed at the root.
        if (SecurityModelSource.DEFAULT == source) {
            addNode(node, autoConfiguredNode)
        } else {
            addNode(node, myRoot)
        }
        return node
    }

    private fun showDefault(showDefault: Boolean) {
        // Picks predefined nodes that are unmodified and whose source is PROPERTIES or DEFAULT.
        val defaultConfigurables = predefinedConfigurables.filterIsInstance<SecurityConfigurationNode<*>>()
                .filter { it.configurable?.isModified != true }
                .filter { it.source == SecurityModelSource.PROPERTIES || it.source == SecurityModelSource.DEFAULT }
        if (showDefault) {
            val configuredNodes = collectNodes()
            for (defaultNode in defaultConfigurables) {
                // Skips a default node when a root node with the same display name is already
                // present, so no name appears twice at the root.
                if (configuredNodes.none { it.displayName == defaultNode.displayName }) {
                    addNode(defaultNode, myRoot)
                    selectNodeInTree(defaultNode)
                }
            }
        } else {
            // Hiding removes the same unmodified default nodes; modified ones stay in place.
            removeNodes(defaultConfigurables)
        }
    }

    fun getHelpId(): String? {
        val node = selectedNode
        // Returns null when nothing is selected or when the selected node's configurable is not
        // the wrapper type.
        val configurable = node?.configurable as? SecurityProviderConfigurationConfigurable<*>
        return configurable?.getHelpId()
    }

    fun validateAll(): List<ValidationInfo> {
        return securityProviderConfigurables()
                .flatMap { if(it.isModified) it.validateAll() else emptyList() }
    }

    inner class TreeCellRenderer : MyColoredTreeCellRenderer() {

        /**
         * Both suffixes can appear together: a disabled, unmodified node from DEFAULT or
         * PROPERTIES shows "(disabled) (auto)".
         */
        override fun renderName(node: MyNode) {
            super.renderName(node)
            if (node is SecurityConfigurationNode<*>) {
                val editableObject = node.configurable?.editableObject as? SecurityModel
                if (editableObject?.disabled == true) {
                    append(" ")
                    append("(disabled)", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
                if (node.configurable?.isModified != true) {
                    if (node.source == SecurityModelSource.DEFAULT || node.source == SecurityModelSource.PROPERTIES) {
                        append(" ")
                        append("(auto)", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                    }
                }
            }
        }

        /**
         * The group node keeps the base style. Predefined nodes are greyed out when disabled, blue
         * when modified, and otherwise plain. Any other node, that is one the user added, is
         * green.
         */
        override fun getAdditionalAttributes(node: MyNode): SimpleTextAttributes {
            val attributes = super.getAdditionalAttributes(node)
            return if (node == autoConfiguredNode) {
                attributes
            } else if (predefinedConfigurables.contains(node)) {
                val editableObject = (node.configurable.editableObject as? SecurityModel)
                when {
                    // Disabled is checked first, so a node that is both disabled and modified
                    // renders as excluded, not blue.
                    editableObject?.disabled == true -> SimpleTextAttributes.merge(attributes, SimpleTextAttributes.EXCLUDED_ATTRIBUTES)
                    (node.configurable?.isModified) == true -> SimpleTextAttributes.merge(attributes, SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JpbColor.BLUE))
                    else -> attributes
                }
            } else {
                SimpleTextAttributes.merge(attributes, SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JpbColor.GREEN))
            }
        }
    }

    inner class CreateConfigurationGroup : ActionGroup("Add Security Configuration", "", LayeredIcon.ADD_WITH_DROPDOWN), ActionGroupWithPreselection, DumbAware {

        init {
            // Binds the standard Add shortcut to the tree, so the shortcut opens this group as
            // well as the toolbar button.
            registerCustomShortcutSet(CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.ADD), myTree)
        }

        override fun getChildren(e: AnActionEvent?): Array<AnAction> {
            // Unmodified DEFAULT nodes at the root do not count as configured, so their providers
            // are still offered.
            val alreadyConfigured = collectNodes().filter { it.source != SecurityModelSource.DEFAULT || it.configurable?.isModified == true }
            // Keeps providers with the EDIT_CONFIGURATION scope and groups them by category.
            // Within each group it drops single-configuration providers whose name is already
            // configured, sorts the rest by name, and puts a category separator first. For
            // example, providers X (single) and Y (multiple) in category A, with X already
            // configured, give [Separator(A), Y].
            return project
                    .securityConfigurationProviders()
                    .filter { it.servicePresentation.scopes.contains(ConfigurationPresentation.Scope.EDIT_CONFIGURATION) }
                    .groupBy { it.servicePresentation.category }
                    .mapValues { it.value
                            .filter { it.allowMultipleConfigurations() ||
                                            it.servicePresentation.name !in alreadyConfigured.map { it.displayName } }
                            .sortedBy { it.servicePresentation.name }
                            .map { NewConfigurationAction(it) }
                    }
                    .flatMap { listOf(Separator(it.key)) + it.value }
                    .toTypedArray()
        }

        override fun getActionGroup(): ActionGroup {
            return this
        }

    }

    private inner class NewConfigurationAction(val configurationProvider: SecurityConfigurationProvider<*>) :
            DumbAwareAction(configurationProvider.servicePresentation.name, "", configurationProvider.servicePresentation.icon) {

        override fun actionPerformed(e: AnActionEvent) {
            // Uses the class info the dialog holds when the action runs, not what
            // createConfigurables received.
            val configurationContext = SecurityConfigurationContext(
                    configurationDialog.project,
                    module,
                    configurationProvider,
                    ConfigurationPresentation.Scope.EDIT_CONFIGURATION,
                    classInfo = configurationDialog.classInfo.get()
            )
            val configurable = configurationProvider.configurable(configurationContext)
            // If the Autoconfigured group already holds a DEFAULT node with the same display name,
            // that node is selected instead of adding a duplicate.
            val existedAutoNode = autoconfiguredNodes().firstOrNull {
                it.source == SecurityModelSource.DEFAULT && it.displayName == configurable.displayName
            }
            // A newly added node is marked CONFIGURATION, so it sits at the root and is not in
            // predefinedConfigurables, which is why it renders green.
            val node = existedAutoNode ?: addServiceNode(SecurityModelSource.CONFIGURATION, configurable)
            selectNodeInTree(node)
        }
    }

    /**
     * Carries the model source that decides where the node is placed and how it is labelled.
     */
    class SecurityConfigurationNode<T : SecurityModel>(val source: SecurityModelSource,
                                            userObject: SecurityProviderConfigurationConfigurable<T>)
        : MyNode(userObject) {

        /**
         * Narrows the superclass configurable to the typed wrapper and yields null for any other
         * configurable.
         */
        override fun getConfigurable(): SecurityProviderConfigurationConfigurable<T>? =
            super.getConfigurable() as? SecurityProviderConfigurationConfigurable<T>

    }
}
