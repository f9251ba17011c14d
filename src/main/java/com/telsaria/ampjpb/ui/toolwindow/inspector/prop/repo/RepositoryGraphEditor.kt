/*
 * Edits the Spring Data JPA EntityGraph annotation on a repository method through a dialog. The
 * user either builds an inline graph by checking association and element-collection attributes in
 * a checkbox tree, or picks a named graph whose text is shown read-only in a preview editor. On
 * open, the tree is filled with the domain entity's attributes and pre-checked from the current
 * annotation. Checking an association loads its target entity's attributes beneath it. On commit,
 * checked nodes become dotted attribute paths and go to the repository updater, unless the built
 * graph equals the current annotation.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.action.creation.projection.AttributeNodeModel
import com.telsaria.ampjpb.action.creation.projection.EntityGraphAttributesTree
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality
import com.telsaria.ampjpb.model.EntityGraph
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.model.RepositoryUpdater
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.liquibase.PreviewTextEditor
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.CheckboxTreeBase
import com.intellij.ui.CheckboxTreeListener
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.JBColor
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.panels.HorizontalBox
import com.intellij.util.containers.TreeTraversal
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.tree.TreeUtil

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ItemEvent

import javax.swing.Box
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

/**
 * The domain type of methodPsi's repository supplies the entity whose attributes fill the tree.
 */
internal class RepositoryGraphEditor(private val methodPsi: RepositoryMethodPsi) : HDialogWrapper(methodPsi.project) {

    private val graphs = ComboBox<String>()
    private val fetchButton = JBRadioButton("Fetch")
    private val loadButton = JBRadioButton("Load")
    /**
     * Its text is set by the fetch button's item listener and explains the selected graph type.
     */
    private val hintLabel = JBLabel().apply {
        foreground = JBColor.GRAY
        minimumSize = Dimension(460, 80)
    }
    /**
     * Top of the attribute tree; its children are the domain entity's top-level attributes, and
     * its user object is a placeholder pair.
     */
    private val rootAttrNode: RootNode
    private val attributesTree: EntityGraphAttributesTree

    /**
     * Read from the project config on each access, so the toggle's last state also governs
     * attributes loaded later.
     */
    private val isShowBasicAttributes: Boolean
        get() = JpaBuddyIdeaProjectConfig.getInstance(project).isShowBasicAttributesInEntityGraphTree

    init {
        title = EntityResourceBundle.message("entity.graph")
        ComboboxSpeedSearch.installOn(graphs)
        // With this policy, checking a node checks its parents, and unchecking a node unchecks its
        // children; checking a parent does not check its children.
        val checkPolicy = CheckboxTreeBase.CheckPolicy(false, true, true, false)
        rootAttrNode = RootNode(null to "root_node")
        attributesTree = EntityGraphAttributesTree(
            project,
            rootAttrNode,
            checkPolicy
        )
        attributesTree.emptyText.text = EntityResourceBundle.message("no.attributes.detected")
        attributesTree.addCheckboxTreeListener(object : CheckboxTreeListener {
            // Each check or uncheck of an enabled association rebuilds its subtree, so its
            // children reflect the current check state.
            override fun nodeStateChanged(node: CheckedTreeNode) {
                val isChecked = node.isChecked
                if (isChecked && node.isEnabled) {
                    val attr = (node.userObject as? AttributeNodeModel)?.entityAttribute
                    // Basic attributes and element collections have no entity type and end the
                    // listener here.
                    val entity = attr?.type as? Entity ?: return
                    // Nested element collections come in checked; nested associations come in
                    // unchecked until the user checks them.
                    initAttrNode(entity, node as RootNode) { it.type !is Entity }
                    attributesTree.expandPath(TreePath(node.path))
                    repaintTree()
                }
                if (!isChecked && node.isEnabled) {
                    node.removeAllChildren()
                    (node as RootNode).allChildren.clear()
                    repaintTree()
                }
            }
        })
        // The listener fires on both selection and deselection; the two buttons share a group, so
        // deselecting fetch means load is now selected.
        fetchButton.addItemListener { e ->
            if (e.stateChange == ItemEvent.SELECTED) {
                hintLabel.text = EntityResourceBundle.message("entity.graph.type.fetch")
            } else {
                hintLabel.text = EntityResourceBundle.message("entity.graph.type.load")
            }
        }
        // Runs after all fields and listeners exist, because the dialog content built from them is
        // created during initialisation.
        init()
    }

    override fun createCenterPanel(): JComponent {
        graphs.setMinimumAndPreferredWidth(400)
        val treeDecorator: ToolbarDecorator = ToolbarDecorator.createDecorator(attributesTree)
            .setToolbarPosition(ActionToolbarPosition.TOP)
            .setPanelBorder(JBUI.Borders.empty())
            .addExtraActions(
                ExpandAllAction(), CollapseAllAction(), ShowBasicAttributesAction()
            ).setMinimumSize(JBDimension(200, 200))
        // Holds either the tree panel or the named-graph preview; replaceComponentOnPanel swaps
        // between them.
        val wrapPanel = JPanel(BorderLayout()).apply {
            minimumSize = Dimension(400, 400)
            preferredSize = Dimension(500, 600)
        }
        val treePanel = treeDecorator.createPanel()
        wrapPanel.add(treePanel, BorderLayout.CENTER)
        val group = ButtonGroup()
        group.add(fetchButton)
        group.add(loadButton)
        val radioButtonBox = HorizontalBox().apply {
            add(fetchButton)
            add(Box.createRigidArea(JBDimension(8, 0)))
            add(loadButton)
        }
        // Fetch is the default; initTree switches to load if the annotation asks for it, and the
        // listener updates the hint text either way.
        fetchButton.isSelected = true
        val formPanel = FormBuilder.createFormBuilder()
            .addLabeledComponent(EntityResourceBundle.title("entity.graph.field"), graphs)
            .addLabeledComponent(EntityResourceBundle.title("graph.fields.load"), wrapPanel)
            .addLabeledComponent(EntityResourceBundle.title("graph.fetch.type"), radioButtonBox)
            .addLabeledComponent("", hintLabel)
            .panel.apply { preferredSize = Dimension(500, height) }

        val previewTextEditor = PreviewTextEditor.create(project, "txt").apply {
            textEditor.editor.settings.apply {
                isLineNumbersShown = false
                isCaretRowShown = false
            }
        }

        // When the domain type does not resolve, the combo box stays empty and the tree shows its
        // empty text.
        val psiClass = methodPsi.repositoryDomainType.resolve()
        val entityGraphs = EntityUtil.getNamedEntityGraphs(psiClass)
        if (psiClass != null) {
            val entity = EntityPsi.getInstance(psiClass)
            // The inline entry is added first, so it is the selection unless initTree chooses a
            // named graph.
            graphs.addItem(INLINE)
            entityGraphs.keys.forEach { graphName ->
                graphs.addItem(graphName)
            }
            // This runs before the combo listener below is added, so initTree's selection fires no
            // listener and initTree swaps the panel itself.
            initTree(entity, wrapPanel, previewTextEditor, entityGraphs)
        }
        graphs.addItemListener { e ->
            if (e.stateChange == ItemEvent.SELECTED) {
                val nameGraph = e.item as String
                if (nameGraph != INLINE) {
                    val gqlText = entityGraphs[nameGraph]
                    if (!gqlText.isNullOrEmpty()) {
                        previewTextEditor.setText(gqlText)
                        // The swap is done only while the tree is shown, so moving from one named
                        // graph to another does not swap again.
                        if (attributesTree.isEnabled) {
                            replaceComponentOnPanel(wrapPanel, previewTextEditor.component)
                        }
                    }
                    // A named graph with no text keeps the tree visible but disabled.
                    attributesTree.isEnabled = false
                } else {
                    attributesTree.isEnabled = true
                    replaceComponentOnPanel(wrapPanel, treePanel)
                    TreeUtil.expandAll(attributesTree)
                }
            }
        }
        return formPanel
    }

    /**
     * Replaces whatever the wrapper holds with one component and refreshes the layout.
     */
    private fun replaceComponentOnPanel(wrapPanel: JPanel, component: JComponent) {
        wrapPanel.run {
            removeAll()
            add(component, BorderLayout.CENTER)
            repaint()
            updateUI()
        }
    }

    override fun getPreferredFocusedComponent(): JComponent = graphs

    /**
     * For an inline graph the paths come from the tree and the name becomes empty; for a named
     * graph the path list stays empty.
     */
    override fun commit() {
        val paths = mutableListOf<String>()
        var nameGraph = graphs.selectedItem as? String ?: ""
        if (nameGraph == INLINE) {
            val childCount = rootAttrNode.childCount
            (0 until childCount).mapNotNull { rootAttrNode.getChildAt(it) as? CheckedTreeNode }
                .forEach { collectPathAttributes(it, paths) }
            nameGraph = ""
        }
        val graph = EntityGraph(nameGraph, paths, loadButton.isSelected)
        // No update is made when the built graph equals the one read from the current annotation.
        if (graph == getEntityGraphFromAnnotation()) {
            return
        }
        val updater = RepositoryUpdater.getInstance(methodPsi.psiMethod) ?: return
        updater.updateEntityGraph(methodPsi, graph)
    }

    /**
     * Walks a subtree depth-first and adds dotted paths to paths. Example: when customer is
     * checked and its nested address is checked, only "customer.address" is added; with nothing
     * checked below, "customer" is added. Basic attributes never produce a path.
     */
    private fun collectPathAttributes(
        attrNode: CheckedTreeNode,
        paths: MutableList<String>,
        attrOwnerName: String? = null
    ) {
        val attr = (attrNode.userObject as? AttributeNodeModel)?.entityAttribute ?: return
        val isEntityNode = attr.type is Entity
        val isElementCollection = attr.isElementCollection
        // An association still counts when its own box is clear but some descendant is checked.
        if (!attrNode.isChecked && !(isEntityNode && hasCheckedChildNode(attrNode))) {
            return
        }
        if (isEntityNode) {
            val name = if (attrOwnerName == null) {
                attr.name!!
            } else {
                attrOwnerName + "." + attr.name
            }
            val childCount = attrNode.childCount
            (0 until childCount).mapNotNull { attrNode.getChildAt(it) as? CheckedTreeNode }
                .forEach { collectPathAttributes(it, paths, name) }
            // the association path itself is only needed when no nested path covers it
            val existPath = paths.any { it == name || it.startsWith("$name.") }
            if (!existPath) {
                paths.add(name)
            }
        } else if (isElementCollection) {
            val name = if (attrOwnerName == null) {
                attr.name!!
            } else {
                attrOwnerName + "." + attr.name
            }
            paths.add(name)
        }
    }

    /**
     * Searches all descendants recursively; a child that is not a CheckedTreeNode makes the whole
     * search return false.
     */
    private fun hasCheckedChildNode(attrNode: CheckedTreeNode): Boolean {
        return (0 until attrNode.childCount).any {
            val node = attrNode.getChildAt(it) as? CheckedTreeNode ?: return false
            node.isChecked || hasCheckedChildNode(node)
        }
    }

    /**
     * Builds the top-level nodes, then applies the current annotation: a named graph selects and
     * previews it, and each attribute path checks the nodes along its way.
     */
    private fun initTree(
        entity: EntityPsi,
        wrapPanel: JPanel,
        previewTextEditor: PreviewTextEditor,
        entityGraphs: Map<String, String>,
    ) {
        initAttrNode(entity, rootAttrNode)
        (attributesTree.model as DefaultTreeModel).nodeStructureChanged(rootAttrNode)
        val graph = getEntityGraphFromAnnotation() ?: return
        val nameGraph = graph.value
        loadButton.isSelected = graph.isLoad
        if (nameGraph.isNotEmpty()) {
            graphs.selectedItem = nameGraph
            previewTextEditor.setText(entityGraphs[nameGraph])
            replaceComponentOnPanel(wrapPanel, previewTextEditor.component)
            attributesTree.isEnabled = false
        }
        // For "customer.address", customer is found under the root, checked and populated, then
        // address is found under it, and the last node found is checked.
        graph.attributePaths.forEach { separatePaths ->
            val splitted = separatePaths.trim().split(".")
            var foundNode: CheckedTreeNode? = rootAttrNode
            for (i in splitted.indices) {
                val presentation = splitted[i]
                foundNode = if (foundNode != null) findNodeByPresentation(foundNode, presentation) else rootAttrNode
            }
            // A path whose last segment matches no node leaves foundNode null and checks nothing.
            foundNode?.isChecked = true
        }
        TreeUtil.expandAll(attributesTree)
    }

    /**
     * Finds the child whose model name equals part. A matching association is checked and
     * populated once; the childCount guard stops paths with a shared prefix, such as
     * "customer.address" and "customer.orders", from loading it twice.
     */
    private fun findNodeByPresentation(root: DefaultMutableTreeNode, part: String): RootNode? {
        for (i in 0 until root.childCount) {
            val treeNode = root.getChildAt(i) as? RootNode ?: continue
            val model = treeNode.userObject as? AttributeNodeModel ?: continue
            if (part == model.name) {
                val association = model.entityAttribute.type as? Entity
                if (association != null) {
                    treeNode.isChecked = true
                    if (treeNode.childCount == 0) {
                        initAttrNode(association, treeNode) { it.type !is Entity }
                    }
                }
                return treeNode
            }
        }
        return null
    }

    private fun initAttrNode(
        entity: Entity,
        treeNode: RootNode,
        nodeChecker: (EntityAttribute) -> Boolean = { false }
    ) {
        // sortedWith is stable, so attributes with the same cardinality keep the entity's order.
        entity.allAttributes.sortedWith(getComparator()).forEach { attr ->
            val attrNode = RootNode(AttributeNodeModel(attr))
            if (attr.type !is Entity && !attr.isElementCollection) {
                // Basic attributes stay checked and disabled, so the user cannot exclude them.
                attrNode.isChecked = true
                attrNode.isEnabled = false
            } else {
                // With the default nodeChecker, associations and element collections start
                // unchecked.
                attrNode.isChecked = nodeChecker(attr)
                attrNode.isBasicAttribute = false
            }
            if (isShowBasicAttributes) {
                treeNode.add(attrNode)
            } else if (!attrNode.isBasicAttribute) {
                treeNode.add(attrNode)
            }
            // allChildren records every node, shown or hidden, so the visibility toggle can
            // restore hidden ones.
            treeNode.allChildren.add(attrNode)
        }
    }

    /**
     * Returns null when the method has no EntityGraph annotation. A missing value becomes an empty
     * name, and any type other than LOAD counts as fetch.
     */
    private fun getEntityGraphFromAnnotation(): EntityGraph? {
        val annotation = methodPsi.psiMethod.getAnnotation("org.springframework.data.jpa.repository.EntityGraph")
            ?: return null
        val value = StudioAnnotationUtil.getArrayAttributeValue(annotation, "attributePaths")
        val res = value.toList()
        val nameGraph = AnnotationUtil.getStringAttributeValue(annotation, "value") ?: ""
        val isLoad = StudioAnnotationUtil.getDeclaredEnumStringValue(annotation, "type") == "LOAD"
        return EntityGraph(nameGraph, res, isLoad)
    }

    private fun repaintTree() {
        attributesTree.run {
            repaint()
            updateUI()
        }
    }

    private inner class CollapseAllAction
        : AnAction(
        EntityResourceBundle.message("ViewPropertiesPanel.collapseAll"),
        null,
        AllIcons.Actions.Collapseall
    ) {

        override fun actionPerformed(e: AnActionEvent) {
            TreeUtil.collapseAll(attributesTree, 0)
        }
    }

    private inner class ExpandAllAction
        : AnAction(
        EntityResourceBundle.message("ViewPropertiesPanel.expandAll"),
        null,
        AllIcons.Actions.Expandall
    ) {

        override fun actionPerformed(e: AnActionEvent) {
            TreeUtil.expandAll(attributesTree)
        }
    }

    /**
     * Every node in the tree, the root included, is of this class.
     */
    internal inner class RootNode(user: Any) : CheckedTreeNode(user) {

        val allChildren = mutableListOf<RootNode>()
        /**
         * initAttrNode sets this to false for associations and element collections, so only plain
         * attributes count as basic.
         */
        var isBasicAttribute = true

        /**
         * Always works from rootAttrNode, whatever node it is called on. The root's children are
         * first rebuilt from allChildren. A breadth-first pass then either removes basic nodes or
         * re-adds each node's basic children from allChildren.
         */
        fun setVisibleBasicAttributes(visible: Boolean) {
            val root = rootAttrNode
            root.removeAllChildren()
            for (child in root.allChildren) {
                root.add(child)
            }
            val iterable = TreeUtil.treeNodeTraverser(root).traverse(TreeTraversal.PLAIN_BFS)
            iterable.consumeEach {
                val node = it as RootNode
                if (!visible) {
                    if (node.isBasicAttribute) {
                        node.removeFromParent()
                    }
                } else {
                    // Showing basics appends them after the nodes already present, which fits the
                    // sort, since attributes without a cardinality sort last.
                    for (child in node.allChildren.filter { it.isBasicAttribute }) {
                        node.add(child)
                    }
                }
            }
            repaintTree()
            TreeUtil.expandAll(attributesTree)
        }
    }

    private inner class ShowBasicAttributesAction
        : ToggleAction(
        EntityResourceBundle.message("show.basic.attributes"),
        null,
        AllIcons.Actions.Show
    ) {

        override fun isSelected(e: AnActionEvent): Boolean {
            return isShowBasicAttributes
        }

        override fun setSelected(e: AnActionEvent, state: Boolean) {
            // The tree is updated first, then the choice is stored in the project config for later
            // lazy loads and dialogs.
            rootAttrNode.setVisibleBasicAttributes(state)
            JpaBuddyIdeaProjectConfig.getInstance(project).isShowBasicAttributesInEntityGraphTree = state
        }

        override fun update(e: AnActionEvent) {
            // Disabled while a named graph is shown, since the tree is then disabled.
            e.presentation.isEnabled = attributesTree.isEnabled
        }

        // Reads Swing component state, so the update must run on the event dispatch thread.
        override fun getActionUpdateThread() = ActionUpdateThread.EDT
    }

    companion object {

        /**
         * Combo entry for an inline graph; commit turns it into an empty graph name.
         */
        private const val INLINE = "<inline>"
        private val cardinalityOrder = listOf(
            Cardinality.MANY_TO_ONE, Cardinality.ONE_TO_ONE, Cardinality.ONE_TO_MANY, Cardinality.MANY_TO_MANY, null
        )

        /**
         * Orders attributes by their position in cardinalityOrder, so many-to-one comes first and
         * attributes without a cardinality come last. A cardinality not in the list gets index -1
         * and sorts before all the others.
         */
        private fun getComparator() = compareBy<EntityAttribute> { cardinalityOrder.indexOf(it.cardinality) }
    }
}
