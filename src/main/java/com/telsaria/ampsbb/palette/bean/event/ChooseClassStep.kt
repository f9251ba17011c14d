/*
 * A wizard step that lists SelectClassDescriptor items in a tree beside a documentation pane. The
 * tree has three levels: a root, then one GroupNode per distinct group string, then MemberNodes,
 * each holding one level of descriptor children. Changing the selection refreshes the wizard
 * buttons and the right pane. Key code 10 or a double-click on a suitable member calls the
 * wizard's OK action. Setting classDescriptors rebuilds the model and reruns _init, and the nodes'
 * childNodes lists keep the full set so filtering can rebuild the visible children.
 */
package com.telsaria.ampsbb.palette.bean.event

import com.telsaria.ampjpb.util.`package`
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.ui.codegeneration.CodeGenerationWizard
import com.intellij.ide.wizard.CommitStepException
import com.intellij.ide.wizard.Step
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.JBSplitter
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.SpeedSearchComparator
import com.intellij.ui.speedSearch.SpeedSearchUtil
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.containers.FactoryMap
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.event.TreeSelectionEvent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.MutableTreeNode
import javax.swing.tree.TreeCellRenderer
import one.util.streamex.StreamEx

open class ChooseClassStep constructor(
        protected val project: Project,
        protected val myWizard: CodeGenerationWizard,
        private val expandedGroup: String? = null
) : Step, Disposable {

    /**
     * Built on first access, which is the init block reading its tree, so getTreeChooser runs
     * while this object is still being constructed.
     */
    protected val treeChooser: TreeChooser<SelectClassDescriptor> by lazy {
        getTreeChooser()
    }

    /**
     * The same Tree instance as treeChooser.tree, kept so other methods need not go through the
     * chooser.
     */
    protected val myTree: Tree

    protected val myPanel: JPanel
    protected val documentationPanel: DocumentationPanel
    protected val splitter: JBSplitter


    init {
        myTree = treeChooser.tree

        treeChooser.installSpeedSearch()

        myPanel = JPanel(BorderLayout())

        myPanel.add(treeChooser.toolPanel, BorderLayout.NORTH)

        // The panel is given the wizard's disposable rather than this step.
        documentationPanel = DocumentationPanel(project, myWizard.disposable)

        val scrollPane = ScrollPaneFactory.createScrollPane(treeChooser.tree)
        // The tree side is 500 wide and the documentation side 350 wide (see createRightPanel),
        // and both share PREFERRED_HEIGHT so the split starts level.
        scrollPane.preferredSize = Dimension(500, PREFERRED_HEIGHT)

        // Horizontal split with the tree first, starting at 0.55. The proportion is stored under
        // the given key.
        splitter = OnePixelSplitter(false, "CubaChooseHandlerInfo.SplitterProportion", 0.55f)
        splitter.firstComponent = scrollPane
        splitter.secondComponent = createRightPanel()
        myPanel.add(splitter)

        myWizard.setModifierVisible(true)
    }

    protected fun createRightPanel(): JComponent {
        documentationPanel.component.preferredSize = Dimension(350, PREFERRED_HEIGHT)
        return documentationPanel.component
    }

    protected open fun getTreeChooser(): MyClassTreeChooser {
        return MyClassTreeChooser(expandedGroup)
    }

    /**
     * called on Next/Prev
     */
    override fun _init() {
        // Expansion is reset and then reapplied. Without an expandedGroup, the first node is
        // expanded and the tree is opened two levels deep.
        TreeUtil.collapseAll(myTree, 1)
        if (expandedGroup != null) {
            treeChooser.expandGroup(expandedGroup)
        } else {
            treeChooser.expandFirstNode()
            TreeUtil.expand(myTree, 2)
        }

        // Deferred on the event thread so the right pane reads the selection after the expansion
        // above has settled.
        SwingUtilities.invokeLater { updateRightPanel() }

    }


    @Throws(CommitStepException::class)
    override fun _commit(finishChosen: Boolean) {
    }

    override fun getIcon(): Icon? = null

    open fun modifyTreeActions(actionsGroup: DefaultActionGroup) {

    }

    /**
     * Uses only the last selection path, so a group, an unknown node or an empty selection gives
     * null.
     */
    fun getHandlerInfo(): SelectClassDescriptor? {
        val component = getLastSelectionComponent()
        return when (component) {
            is MemberNode -> component.delegate
            else -> null
        }
    }

    /**
     * Reads the selected descriptors; setting replaces the model, which loses the current
     * expansion, so _init is re-run to reapply it.
     */
    var classDescriptors: List<SelectClassDescriptor>
        get() = StreamEx.of(*myTree.getSelectedNodes(MemberNode::class.java, null))
                .map { memberNode -> memberNode.delegate }
                .toList()
        set(descriptors) {
            // The new model loses expansion state, so _init must follow the rebuild.
            treeChooser.createModel(descriptors)
            _init()
        }

    private fun getLastSelectionComponent(): Any? {
        // With several paths selected, the last one in the array decides. An empty array gives
        // null.
        val selectionPaths = myTree.selectionModel.selectionPaths
        return if (selectionPaths.isEmpty())
            null
        else
            selectionPaths[selectionPaths.size - 1].lastPathComponent
    }

    private fun getSelectedGroup(): String? {
        val component = getLastSelectionComponent()
        return when (component) {
            is GroupNode -> component.type
            else -> null
        }
    }

    override fun getComponent(): JComponent {
        return myPanel
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return myTree
    }

    /**
     * Only a selected group produces text: group "Events" yields the html wrapper around an italic
     * "Events". Members or no selection give "".
     */
    fun getTargetDocumentation(): String {
        val selectedGroup = getSelectedGroup() ?: return ""
        val target = selectedGroup
        return "<html><base><p><i>$target</i></p></base></html>"
    }

    /**
     * Member nodes show their descriptor's documentation, groups show their type text, and
     * anything else leaves the pane unchanged.
     */
    protected open fun updateRightPanel() {
        val component = getLastSelectionComponent()
        when (component) {
            is MemberNode -> {
                val handlerInfo = component.delegate
                updateClassInfo(handlerInfo)
            }
            is GroupNode -> {
                val text = getTargetDocumentation()
                documentationPanel.showText(text)
            }
            else -> {
            }
        }
    }

    protected open fun updateClassInfo(handlerInfo: SelectClassDescriptor) {
        val selectClassDescriptor = handlerInfo
        // A PSI documentation element takes priority. Otherwise the descriptor text is shown, and
        // a null descriptor shows an empty pane.
        val selectedElement = selectClassDescriptor.documentationElement
        if (selectedElement != null) {
            documentationPanel.showDocumentation(selectedElement)
        } else {
            documentationPanel.showText(selectClassDescriptor.descriptor ?: "")
        }
    }

    override fun dispose() {
        Disposer.dispose(this)
    }

    /**
     * childNodes remembers each MemberNode ever added and is never pruned, so filterNodes can
     * restore nodes that an earlier filter detached.
     */
    class GroupNode(parent: DefaultMutableTreeNode?, val type: String) : TreeChooser.Node(parent), SortableNode {
        val childNodes = ArrayList<MemberNode>()
        /**
         * Each remembered member rebuilds its own subtree and then reattaches itself to this
         * group, or detaches, depending on the filter.
         */
        fun filterNodes(filter: String?) {
            for (child in childNodes) {
                child.filterNodesRecursive(child, filter, this)
            }
        }

        /**
         * The group's type is its only speed-search text.
         */
        override fun getSpeedSearchMatchingParts(): List<String?> {
            return listOf(type)
        }

        override fun add(newChild: MutableTreeNode?) {
            val node = newChild as? MemberNode
            if (node != null) {
                // The list holds no duplicates, but super.add still runs on every call, so the
                // visible tree reflects each add.
                if (!childNodes.contains(node)) {
                    childNodes.add(node)
                }
            }
            super.add(newChild)
        }

        override val name: String get() = type

        companion object {
            private const val serialVersionUID = -1053845168146050854L
        }
    }

    /**
     * Holds one descriptor. Its childNodes list plays the same role as the group's: the full
     * unfiltered set of children.
     */
    class MemberNode(val delegate: SelectClassDescriptor) : TreeChooser.Node(), SortableNode {
        private val childNodes = ArrayList<MemberNode>()

        override fun getSpeedSearchMatchingParts(): List<String?> {
            val parts = ArrayList<String?>()
            // A descriptor is found by its qualified class name or its display name, and null
            // entries are dropped so neither is required.
            val psiClass = delegate.psiClass
            parts.add(psiClass?.qualifiedName)
            parts.add(delegate.name)
            parts.removeIf { it == null }
            return parts
        }

        override val name: String get() = delegate.name

        override fun add(newChild: MutableTreeNode?) {
            val node = newChild as? MemberNode
            if (node != null) {
                if (!childNodes.contains(node)) {
                    childNodes.add(node)
                }
            }
            super.add(newChild)
        }

        /**
         * Example: member A has children B named "foo" and C named "bar", and the filter is "foo".
         * A is cleared, B matches and is re-added, C is not, and A has one child, so A goes back
         * into the group even if A itself does not match. Recursive calls pass no groupNode, so
         * only the top-level member attaches to or detaches from the group.
         */
        fun filterNodesRecursive(memberNode: MemberNode, filter: String?, groupNode: GroupNode? = null) {
            memberNode.removeAllChildren()
            for (node in memberNode.childNodes) {
                filterNodesRecursive(node, filter)
                if (node.match(filter) || node.childCount > 0) {
                    memberNode.add(node)
                }
            }
            if (groupNode != null) {
                if (memberNode.match(filter) || memberNode.childCount > 0) {
                    groupNode.add(memberNode)
                } else {
                    memberNode.removeFromParent()
                }
            }
        }

        /**
         * A null filter matches everything. Otherwise only the display name is compared, not the
         * qualified class name used for speed search.
         */
        fun match(text: String?): Boolean {
            if (text == null) return true
            val name = delegate.name
            return searchComparator.matchingFragments(text, name) != null
        }

        companion object {
            private const val serialVersionUID = -3144779542353510876L
        }
    }

    /**
     * An inner class, so its handlers reach the step's wizard, tree and right pane directly.
     */
    inner class MyClassTreeChooser(expandedGroup: String? = null) : TreeChooser<SelectClassDescriptor>(expandedGroup) {

        init {
            selectionMode = 4
        }

        override fun createActionsGroup(): DefaultActionGroup {
            val actionsGroup = super.createActionsGroup()
            // Gives subclasses a hook to add or change toolbar actions before the group is used.
            modifyTreeActions(actionsGroup)
            return actionsGroup
        }

        override fun getRootNode(items: MutableCollection<out SelectClassDescriptor>): RootNode {
            // The tree is built inside a read action because descriptors may touch PSI.
            return ReadAction.compute<RootNode, RuntimeException> {
                val rootNode = RootNode()

                // Creates one GroupNode per distinct group string on first lookup and attaches it
                // to the root, so repeated groups share a node.
                val parentNodes = FactoryMap.create<String, GroupNode> { target ->
                    val parentNode = GroupNode(rootNode, target)
                    rootNode.add(parentNode)
                    parentNode
                }

                for (installPoint in items) {
                    val group = installPoint.group
                    // Descriptors with a null group sit directly under the root, beside the group
                    // nodes.
                    val groupNode = if (group != null) parentNodes.get(group) else null


                    val myNode = MemberNode(installPoint)

                    // Only direct descriptorChildren become nodes, so deeper descendants are not
                    // added here.
                    for (child in installPoint.descriptorChildren) {
                        val childNode = MemberNode(child)
                        myNode.add(childNode)
                    }

                    if (groupNode != null) {
                        groupNode.add(myNode)
                    } else {
                        rootNode.add(myNode)
                    }
                }

                sortNodeChildrenRecursive(rootNode);

                rootNode
            }
        }


        override fun keyPressed(e: KeyEvent) {
            val leadSelectionPath = tree.leadSelectionPath ?: return
            val path = leadSelectionPath
            val lastComponent = path.lastPathComponent

            // Only acts when the lead path ends in a member. The event is consumed so nothing else
            // handles the same key.
            if (e.keyCode == 10 && lastComponent is MemberNode) {
                myWizard.doOKAction()
                e.consume()
            }
        }

        override fun onDoubleClick(e: MouseEvent): Boolean {
            // The location check only requires a row near the click, while the descriptor comes
            // from the current selection, not the clicked row.
            if (tree.getClosestPathForLocation(e.x, e.y) != null && getHandlerInfo() != null) {
                val handlerInfo = getHandlerInfo()!!

                // Only descriptors without children finish the wizard. Parents return false and
                // leave the event unhandled here.
                if (handlerInfo.descriptorChildren.isEmpty()) {
                    myWizard.doOKAction()
                    return true
                }
            }

            return false
        }

        override fun selectionChanged(e: TreeSelectionEvent) {
            val hasSelectedHandlerInfo = getHandlerInfo() != null
            // Passes whether a member is selected and whether the wizard has exactly one step.
            myWizard.updateButtons(true, hasSelectedHandlerInfo, myWizard.stepCount == 1)

            updateRightPanel()
        }

        /**
         * Each read of this property creates a new renderer object.
         */
        override val treeCellRenderer: TreeCellRenderer
            get() = object : ColoredTreeCellRenderer() {
                override fun customizeCellRenderer(tree: JTree, value: Any, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
                    var caption: String?

                    when (value) {
                        is MemberNode -> {
                            renderDescriptor(this, value.delegate)
                        }
                        is GroupNode -> {
                            caption = value.type

                            append(caption, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                        }
                        else -> return
                    }

                }
            }

        internal fun renderDescriptor(coloredTreeCellRenderer: ColoredTreeCellRenderer, selectClassDescriptor: SelectClassDescriptor) {

            // A descriptor's own renderer replaces all default drawing, including icon and
            // package.
            val renderer = selectClassDescriptor.renderer
            if (renderer != null) renderer.invoke(coloredTreeCellRenderer)
            else {
                // Draws the name with the current speed-search matches highlighted in myTree.
                SpeedSearchUtil.appendFragmentsForSpeedSearch(
                        myTree, selectClassDescriptor.name, SimpleTextAttributes.REGULAR_ATTRIBUTES, false,
                        coloredTreeCellRenderer
                )

                coloredTreeCellRenderer.icon = selectClassDescriptor.descriptorIcon

                val psiClass = selectClassDescriptor.psiClass
                if (psiClass != null) {
                    // The package is read under a read action. A null package ends rendering after
                    // the name and icon.
                    val s = ReadAction.compute<String?, RuntimeException> {
                        psiClass.`package`
                    } ?: return

                    coloredTreeCellRenderer.append(" " + s, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }

        }


    }

    /**
     * Lets both node kinds expose a name: groups give their type, members their descriptor's name.
     */
    interface SortableNode : MutableTreeNode {
        val name: String
    }

    companion object {
        /**
         * One comparator shared by every MemberNode.match call.
         */
        val searchComparator = SpeedSearchComparator(false)
        protected const val PREFERRED_HEIGHT = 450
    }

}
