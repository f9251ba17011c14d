/*
 * Builds the master/details panel of the test generation wizard: a tree of configuration nodes on
 * the left and the selected node's editor on the right, filled from a TestGenerationModel.
 * createConfigurables rebuilds the tree from the model. It adds an optional test context node
 * under a separator, then one separator per component provider with one node per matching
 * component model. myNodes records insertion order for the comparator and for the separator
 * bookkeeping. The add action opens a popup of provider actions whose callbacks add nodes through
 * addServiceNode. validateAll, testComponents and testContext read the configured state back from
 * the root's direct children.
 */
package com.telsaria.ampsbb.test.gui.wizard.ui

import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampsbb.test.TestConfigurable
import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.component.TestComponentAction
import com.telsaria.ampsbb.test.component.TestComponentProvider
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.model.TestContextModel
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.model.TestModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.AutoPopupSupportingListener
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.ui.Splitter
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.CommonActionsPanel
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SeparatorWithText
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.tree.TreeUtil
import java.awt.Component
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.tree.TreeCellRenderer

class TestEnvironmentMasterDetails(val context: TestGenerationContext, val model: TestGenerationModel) :
    MasterDetailsComponent(), Disposable {

    val module = context.module
    val project = module.project

    /**
     * Tracks every node added through addNode, separators included, in a provider-grouped order
     * that getNodeComparator reads.
     */
    private val myNodes = mutableListOf<MyNode>()
    /**
     * Holds the context node created by createConfigurables; these nodes cannot be deleted and are
     * coloured differently by the renderer.
     */
    private val predefinedConfigurables = mutableListOf<TestConfigurationNode<*>>()

    init {
        // The tree side starts at 30% of the width and keeps its size when the dialog is resized;
        // reset must run before initTree so the tree is set up after the component's state is
        // loaded.
        splitter.proportion = 0.3f
        splitter.setDividerPositionStrategy(Splitter.DividerPositionStrategy.KEEP_FIRST_SIZE)
        reset()
        initTree()
    }

    override fun getDisplayName(): String = ""

    override fun getNodeComparator(): Comparator<MyNode> {
        // Orders nodes by their position in myNodes, reversed, so a node later in the list sorts
        // first; a node not in myNodes gets index -1 and sorts last.
        return compareBy<MyNode> { myNodes.indexOf(it) }.reversed()
    }

    fun getHelpId(): String? {
        // Returns null when nothing is selected or the selected node is not wrapped in a
        // TestConfigurableWrapper, e.g. a separator.
        val wrapper = selectedNode?.configurable as? TestConfigurableWrapper<*>
        return wrapper?.getHelpId()
    }

    /**
     * Validates only wrappers the user has modified, so untouched configurations never report
     * errors.
     */
    fun validateAll(): List<ValidationInfo> {
        return testEnvironmentConfigurables().flatMap {
            if (it.isModified) {
                it.validateAll()
            } else {
                emptyList()
            }
        }
    }

    private fun createTestContextNode(testContext: TestContextModel): TestConfigurationNode<*>? {
        // Returns null when no context provider is registered for the model's concrete class; the
        // caller then still adds the separator but no node.
        val contextProvider = TestContextProvider.provider(project, testContext::class.java) ?: return null
        val configurable = contextProvider.configurable(context, this) as TestConfigurable<*>
        configurable.setModel(testContext)
        // isTestContextNode marks this wrapper so that testContext() finds it and testComponents()
        // skips it.
        val configurableWrapper = TestConfigurableWrapper(configurable, disposable = this, isTestContextNode = true)
        return TestConfigurationNode(contextProvider, configurableWrapper)
    }

    private fun createTestComponentNode(provider: TestComponentProvider<*>, testModel: TestModel): TestConfigurationNode<*> {
        val configurable = provider.configurable(context, this)
        configurable.setModel(testModel)
        val configurableWrapper = TestConfigurableWrapper(configurable, this)
        return TestConfigurationNode(provider, configurableWrapper)
    }

    override fun reInitWholePanelIfNeeded() {
        super.reInitWholePanelIfNeeded()
        // A width of 280 is the floor for the tree side; -1 leaves the height unconstrained.
        master.minimumSize = Dimension(280, -1)
        detailsComponent.component.preferredSize = Dimension(600, -1)
    }

    override fun initTree() {
        super.initTree()
        myTree.cellRenderer = MyTreeCellRenderer()
        myTree.emptyText.text = "No configurations added"
    }

    override fun addNode(nodeToAdd: MyNode?, parent: MyNode?) {
        super.addNode(nodeToAdd, parent)
        if (nodeToAdd != null) {
            if (nodeToAdd is TestConfigurationNode<*>) {
                // Keeps nodes of one provider together: the new node is inserted at the index of
                // that provider's last node. For example, [SepA, A1] becomes [SepA, A2, A1] when
                // A2 is added. Separators and nodes of a new provider are appended.
                val lastProviderNode = myNodes.filterIsInstance<TestConfigurationNode<*>>()
                    .lastOrNull { it.provider == nodeToAdd.provider }
                if (lastProviderNode != null) {
                    val index = myNodes.indexOf(lastProviderNode)
                    myNodes.add(index, nodeToAdd)
                } else {
                    myNodes.add(nodeToAdd)
                }
            } else {
                myNodes.add(nodeToAdd)
            }
        }
        // Each newly added node becomes the selection; separators are ignored by setSelectedNode.
        selectNodeInTree(nodeToAdd)
    }

    override fun removeNodes(nodes: List<MyNode>?) {
        super.removeNodes(nodes)
        if (nodes != null) {
            myNodes.removeAll(nodes)
        }
    }

    override fun createActions(fromPopup: Boolean): List<AnAction> {
        return listOf(
            CreateConfigurationGroup(),
            object : MyDeleteAction() {
                override fun actionPerformed(e: AnActionEvent) {
                    val selectedNode = selectedNode as? TestConfigurationNode<*>
                    val selectedNodeProvider = selectedNode?.provider
                    // The predefined context node is protected from deletion; for a
                    // non-configuration selection the provider is null and the check does not
                    // match.
                    if (selectedNode in predefinedConfigurables) return
                    super.actionPerformed(e)
                    // Runs after the base deletion, so a provider with no remaining nodes also
                    // loses its separator heading.
                    val providersExists = myNodes.filterIsInstance<TestConfigurationNode<*>>()
                        .any { it.provider == selectedNodeProvider }
                    if (!providersExists) {
                        // remove separator
                        val separator = myNodes.filterIsInstance<Separator>()
                            .firstOrNull { it.provider == selectedNodeProvider }
                        if (separator != null) {
                            removePaths(TreeUtil.getPath(myRoot, separator))
                        }
                    }
                }
            },
        )
    }

    fun createConfigurables() {
        // Empties the tree and both lists before rebuilding, so calling this repeatedly does not
        // duplicate nodes.
        removeNodes(myNodes)
        myNodes.clear()
        predefinedConfigurables.clear()

        var predefinedConfigurableNode: TestConfigurationNode<*>? = null
        model.testContext?.let { testContext ->
            val contextNode = createTestContextNode(testContext)
            // The context separator is added even when no context node could be built; its
            // provider is then null.
            addNode(
                Separator(TestGenerationBundle.message("spring.test.wizard.contextConfiguration.title"), contextNode?.provider),
                myRoot
            )
            if (contextNode != null) {
                addNode(contextNode, myRoot)
            }
            predefinedConfigurableNode = contextNode
        }

        for (provider in TestComponentProvider.providers(project)) {
            // Each provider takes the component models that are instances of its model class;
            // providers without matching models get neither a separator nor nodes.
            val models = model.components.filter { provider.modelClass.isInstance(it) }
            if (models.isNotEmpty()) {
                addNode(Separator(provider.presentation.name, provider), myRoot)
                models.forEach {
                    addNode(createTestComponentNode(provider, it), myRoot)
                }
            }
        }

        // The context node is registered as predefined only after all nodes are added, and is then
        // selected so the dialog opens on it.
        if (predefinedConfigurableNode != null) {
            predefinedConfigurables.add(predefinedConfigurableNode)
            selectNodeInTree(predefinedConfigurableNode)
        }
    }

    override fun setSelectedNode(node: MyNode?) {
        // Separator rows are headings only, so a click on one leaves the previous selection in
        // place.
        if (node !is Separator) {
            super.setSelectedNode(node)
        }
    }

    private fun getTestSelectedNode(): TestConfigurationNode<*>? {
        return selectedNode as? TestConfigurationNode<*>
    }

    private fun collectNodes(): List<TestConfigurationNode<*>> {
        // Only direct children of the root are inspected, and separators are filtered out.
        return myRoot.children().asSequence()
            .mapNotNull { it as? TestConfigurationNode<*> }
            .toList()
    }

    private fun testEnvironmentConfigurables(): List<TestConfigurableWrapper<*>> {
        return collectNodes()
            .mapNotNull { it.configurable }
            .mapNotNull { it as? TestConfigurableWrapper<*> }
    }

    fun testComponents(): List<TestModel> {
        // Every wrapper that is not the context node counts as a component; wrappers whose model
        // is null are dropped.
        return testEnvironmentConfigurables()
            .filter { it.isTestContextNode == false }
            .mapNotNull { it.configurable.getModel() }
    }

    fun testContext(): TestContextModel {
        // first throws when no context node exists, for example when createTestContextNode
        // returned null; the model is then cast to TestContextModel.
        val testContextNode = testEnvironmentConfigurables().first { it.isTestContextNode == true }
        return testContextNode.configurable.getModel() as TestContextModel
    }

    private fun addServiceNode(provider: TestConfigurationProvider<*>, configurable: TestConfigurable<*>): TestConfigurationNode<*> {
        val node = TestConfigurationNode(provider, TestConfigurableWrapper(configurable, this))
        // A separator is created only for the first node of a provider; later nodes are grouped
        // under it by addNode.
        val exists = myNodes.filterIsInstance<TestConfigurationNode<*>>().lastOrNull { it.provider == provider }
        if (exists == null) {
            addNode(Separator(provider.presentation.name, provider), myRoot)
        }
        addNode(node, myRoot)
        return node
    }

    private inner class CreateConfigurationGroup : AnAction(
        TestGenerationBundle.message("spring.test.action.popupTitle"),
        "",
        LayeredIcon.ADD_WITH_DROPDOWN,
    ), DumbAware {

        init {
            // Binds the standard "add" shortcut of common action panels to this action while the
            // tree has focus.
            registerCustomShortcutSet(CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.ADD), myTree)
        }

        fun getChildren(): Array<out AnAction> {
            // Providers that allow only one configuration and already have a node in the tree are
            // left out of the popup.
            val alreadyConfiguredProviders = collectNodes().map { it.provider }
                .filterIsInstance<TestComponentProvider<*>>()
                .filter { !it.allowMultipleConfigurations }
            val groups = TestComponentProvider.providers(project)
                .groupBy { it.presentation.category }
                .mapValues { (_, managers) ->
                    newConfigurationActions(managers
                        .filterNot { it in alreadyConfiguredProviders }
                        .sortedBy { it.presentation.name }
                    )
                }
            val result = ArrayList<AnAction>()
            for ((category, actions) in groups) {
                // A category with more than one action becomes a popup submenu carrying the
                // category's name and icon; actions with no category, or the single action of a
                // category, are listed flat.
                val actionsForCategory = if (category != null && actions.size > 1) {
                    val actionGroup: DefaultActionGroup = DefaultActionGroup.createPopupGroup { category.name }
                    actionGroup.templatePresentation.icon = category.icon
                    actionGroup.addAll(actions)
                    listOf(actionGroup)
                } else {
                    actions
                }
                result.addAll(actionsForCategory)
            }
            return result.toTypedArray()
        }

        private fun newConfigurationActions(providers: Collection<TestComponentProvider<*>>): List<TestComponentAction<*>> {
            // Each provider's actions get a callback that turns every configurable it returns into
            // a tree node under that provider's separator.
            return providers.flatMap { provider ->
                provider.actions(context, model, this@TestEnvironmentMasterDetails) { configurables ->
                    configurables.forEach { addServiceNode(provider, it) }
                }
            }
        }

        override fun actionPerformed(e: AnActionEvent) {
            // Without an input event there is no component to anchor the popup, so the action does
            // nothing.
            val component = e.inputEvent?.component ?: return
            val popupFactory = JBPopupFactory.getInstance()
            val actionGroup = DefaultActionGroup.createFlatGroup { null }
            // The children are rebuilt on each invocation, so the exclusion of already configured
            // single-use providers reflects the current tree.
            actionGroup.addAll(*getChildren())
            val popup = popupFactory.createActionGroupPopup(
                null, actionGroup, e.dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false
            )
            AutoPopupSupportingListener.installOn(popup)
            popup.showUnderneathOf(component)
        }
    }

    override fun dispose() {
    }

    inner class MyTreeCellRenderer : TreeCellRenderer {

        private val separator = SeparatorWithText()
        private val configurationRender = TestConfigurationTreeCellRenderer()

        override fun getTreeCellRendererComponent(tree: JTree?, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean): Component {
            // One SeparatorWithText instance is reused for every separator row, with only its
            // caption changed; all other rows go to the coloured renderer.
            if (value is Separator) {
                separator.caption = value.displayName
                return separator
            }
            return configurationRender.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus)
        }
    }

    inner class TestConfigurationTreeCellRenderer : MyColoredTreeCellRenderer() {
        override fun renderName(node: MyNode) {
            if (node is TestConfigurationNode<*>) {
                renderTestConfigurable(node)
            } else {
                append(node.displayName)
            }
        }

        private fun renderTestConfigurable(node: TestConfigurationNode<*>) {
            append(node.displayName)
            // The configurable's banner slogan, when present, follows the name in grey after a
            // space.
            val bannerSlogan = node.configurable?.bannerSlogan
            if (bannerSlogan != null) {
                append(" ")
                append(bannerSlogan, SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
        }

        override fun getAdditionalAttributes(node: MyNode): SimpleTextAttributes {
            return if (node is TestConfigurationNode<*>) {
                configurableNodeAttributes(node)
            } else {
                super.getAdditionalAttributes(node)
            }
        }

        private fun configurableNodeAttributes(node: MyNode): SimpleTextAttributes {
            val attr = super.getAdditionalAttributes(node)
            // For a new test class every node keeps the default attributes. Otherwise a predefined
            // node turns blue once modified, and every other configuration node is green.
            val isNewTest = model.classInfo as? NewClassInfo
            if (isNewTest != null) return attr
            val isPredefinedConfigurable = predefinedConfigurables.contains(node)
            if (isPredefinedConfigurable) {
                if (node.configurable?.isModified == true) {
                    return SimpleTextAttributes.merge(attr, SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JpbColor.BLUE))
                }
                return attr
            }
            return SimpleTextAttributes.merge(attr, SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JpbColor.GREEN))
        }
    }

    class Separator(caption: String, val provider: TestConfigurationProvider<*>?)
        : MyNode(SeparatorNamedConfigurable(caption)) {

        /**
         * A no-op configurable that only carries the caption: it is never modified, applies
         * nothing and shows an empty panel.
         */
        class SeparatorNamedConfigurable(val caption: String) : NamedConfigurable<String>() {
            override fun isModified(): Boolean = false
            override fun apply() {}
            override fun getDisplayName(): String = caption
            override fun setDisplayName(name: String?) {}
            override fun getEditableObject(): String = ""
            override fun getBannerSlogan(): String = ""
            override fun createOptionsPanel(): JComponent = panel {}
        }
    }

    class TestConfigurationNode<T : TestModel>(
        val provider: TestConfigurationProvider<*>,
        userObject: TestConfigurableWrapper<T>
    ) : MyNode(userObject) {
        /**
         * The safe cast yields null when the stored configurable is not a TestConfigurableWrapper;
         * the type argument itself is not checked at runtime.
         */
        @Suppress("UNCHECKED_CAST")
        override fun getConfigurable(): TestConfigurableWrapper<T>? {
            return super.getConfigurable() as? TestConfigurableWrapper<T>
        }
    }
}
