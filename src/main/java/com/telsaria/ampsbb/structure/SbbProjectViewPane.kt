/*
 * A project-view pane that shows the tree built by SbbProjectTreeStructure and adds its own
 * renderer, popup menu, double-click metrics and data-context entries. createTree decorates the
 * tree with listeners and a renderer that, for aggregate reference attribute rows, appends a
 * clickable "Select in Amplicode Explorer" link. Clicking the link resolves the attribute's type
 * name and walks the tree breadth-first to the matching JDBC table node. createComponent then
 * swaps the default popup handlers for one bound to the plugin's action group. Refreshes arrive
 * through TreeStructureListener on the project message bus: updateTree publishes, and each
 * subscribed pane rebuilds once indexing is done while keeping its tree state.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.telsaria.ampintellij.ui.structure.ChildNodesAutoExpandListener
import com.telsaria.ampintellij.ui.structure.HProjectViewPane
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AggregatesReferenceAttributeSection
import com.telsaria.ampsbb.action.SpringBuddyActionPlaces
import com.telsaria.ampsbb.structure.bean.ProfileAwareNode
import com.telsaria.ampsbb.structure.configuration.security.SecurityConfigurationNode
import com.telsaria.ampsbb.structure.domain.JdbcTableSection
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.SelectInTarget
import com.intellij.ide.impl.ProjectViewSelectInTarget
import com.intellij.ide.projectView.impl.ProjectAbstractTreeStructureBase
import com.intellij.ide.projectView.impl.ProjectViewRenderer
import com.intellij.ide.projectView.impl.ProjectViewTree
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.ide.util.treeView.TreeState
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.keymap.impl.ui.Hyperlink
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.changes.issueLinks.TreeLinkMouseListener
import com.intellij.psi.PsiElement
import com.intellij.ui.JBColor
import com.intellij.ui.PopupHandler
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.EditSourceOnDoubleClickHandler
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.tree.TreeUtil
import java.awt.Component
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.event.PopupMenuListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

open class SbbProjectViewPane(project: Project) : HProjectViewPane(project), TreeStructureListener {

    /**
     * Public so code outside this class, and the metrics and DumbService calls here, can reach the
     * project.
     */
    val project: Project = project

    /**
     * Underlined gray text used for the link fragment appended to attribute rows.
     */
    private val attributes = SimpleTextAttributes(SimpleTextAttributes.STYLE_UNDERLINE, JBColor.gray)

    companion object {
        const val ID = "amplicodeProjectView"
        // Canonical class name that installPopupMenu matches against a popup menu's listeners to
        // find the platform's own listener.
        private const val MY_POPUP_MENU_LISTENER =
            "com.intellij.openapi.actionSystem.impl.ActionPopupMenuImpl.MyMenu.MyPopupMenuListener"

        private const val NAME = "Amplicode"

        // Publishes on the project's bus, so every subscribed pane, this one included, runs
        // updateStructure.
        fun updateTree(project: Project) {
            project.messageBus
                .syncPublisher(TreeStructureListener.TOPIC)
                .updateStructure()
        }
    }

    init {
        // Connecting with this as the parent disposable ends the subscription when the pane is
        // disposed.
        myProject.messageBus.connect(this).subscribe(TreeStructureListener.TOPIC, this)
    }

    /**
     * Security configuration and profile-aware nodes supply their PSI element themselves; any
     * other node goes to the base lookup.
     */
    override fun getSelectedPsiElement(selection: Array<Any>): PsiElement? {
        val node = selectedProjectNode
        if (node is SecurityConfigurationNode) {
            return node.model.psiElement
        } else if (node is ProfileAwareNode) {
            return node.getPsiElement()
        }
        return super.getSelectedPsiElement(selection)
    }

    override fun createComponent(): JComponent {
        val createComponent = super.createComponent()
        createComponent.border = JBUI.Borders.empty()
        // Runs after the base component exists, so the popup handlers to replace are already on
        // the tree.
        setupPopup()

        return createComponent
    }

    override fun createTree(treeModel: DefaultTreeModel): ProjectViewTree {
        val tree = super.createTree(treeModel)
        // Metrics listeners go on before the renderer so both double-clicks and expansions are
        // recorded.
        installDoubleClickMetrics(tree)
        tree.addTreeExpansionListener(MetricsExpansionListener(project))
        ChildNodesAutoExpandListener.installOn(tree)

        installLinkCellRenderer(tree)
        return tree
    }

    private fun installLinkCellRenderer(tree: Tree) = with(tree) {
        val projectViewRenderer = object : ProjectViewRenderer() {
            // The settings state object is captured once, but its flag is read on every paint, so
            // toggling it takes effect on repaint.
            val state = SpringTreeSettingsManager.instance.state

            override fun customizeCellRenderer(
                tree: JTree,
                value: Any?,
                selected: Boolean,
                expanded: Boolean,
                leaf: Boolean,
                row: Int,
                hasFocus: Boolean,
            ) {
                super.customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus)
                // Only rows whose user object is an AggregatesReferenceAttributeSection get the
                // link, and only while showNonAggregateEntities is on.
                if (value is DefaultMutableTreeNode) {
                    val userObject =
                        TreeUtil.getUserObject(AggregatesReferenceAttributeSection::class.java, value) ?: return
                    if (!state.showNonAggregateEntities) return

                    append("  ")
                    // The Runnable is stored as the fragment's tag; a click on that fragment
                    // reaches the link listener below, which passes non-Hyperlink tags to the base
                    // handling.
                    append("Select in Amplicode Explorer", attributes, Runnable {
                        val element = userObject.element ?: return@Runnable
                        // PSI access needs a read action; the attribute's type gives the table's
                        // fully qualified name.
                        val fqn = runReadAction { JdbcAttributePsi.getInstance(element).type.fqn }
                        findJdbcTableSection(fqn!!)
                    })
                }
            }
        }

        val treeListener = object : TreeLinkMouseListener(projectViewRenderer) {
            // Returning false switches off the base listener's caching of the last node.
            override fun doCacheLastNode(): Boolean {
                return false
            }

            override fun handleTagClick(tag: Any?, event: MouseEvent) {
                if (tag is Hyperlink) tag.onClick(event)
                else super.handleTagClick(tag, event)
            }
        }
        treeListener.installOn(this)

        // The listener and the tree share one renderer instance, so the fragment found under the
        // mouse matches what was painted.
        tree.cellRenderer = projectViewRenderer
    }

    private fun findJdbcTableSection(findFqn: String) {
        // Assumes an AsyncTreeModel whose root is a DefaultMutableTreeNode; other model types
        // would fail the cast.
        val model = this.tree.model as AsyncTreeModel
        val root = model.root as DefaultMutableTreeNode

        // Finds the first node valued "Persistence", then the first node valued "JDBC" beneath it;
        // if either is missing, nothing happens.
        val persistenceNode = getNode(root) { isPersistenceNode(it) } ?: return
        val jdbcNode = getNode(persistenceNode) { isJdbcNode(it) } ?: return

        // Only direct children of the JDBC node are checked; the first whose table name equals
        // findFqn wins, and no match leaves the selection unchanged.
        val children = jdbcNode.children()
        var findNode: DefaultMutableTreeNode? = null
        while (children.hasMoreElements()) {
            val node = children.nextElement() as? DefaultMutableTreeNode
            val fqn = (node?.userObject as? JdbcTableSection)?.table?.fqn
            if (fqn == findFqn) {
                findNode = node
                break
            }
        }
        if (findNode != null) {
            // Selects the node and requests focus for the tree.
            TreeUtil.selectInTree(findNode, true, tree)
        }
    }

    private fun getNode(
        node: DefaultMutableTreeNode,
        predicate: (DefaultMutableTreeNode) -> Boolean,
    ): DefaultMutableTreeNode? {
        val enumeration = node.breadthFirstEnumeration()
        while (enumeration.hasMoreElements()) {
            val treeNode = enumeration.nextElement() as DefaultMutableTreeNode
            if (predicate(treeNode)) return treeNode
        }
        return null
    }

    /**
     * Every visited node's user object is cast to AbstractTreeNode, and its value is compared with
     * the string "Persistence".
     */
    private fun isPersistenceNode(it: DefaultMutableTreeNode) =
        (it.userObject as AbstractTreeNode<*>).value == "Persistence"

    private fun isJdbcNode(it: DefaultMutableTreeNode) =
        (it.userObject as AbstractTreeNode<*>).value == "JDBC"

    private fun installDoubleClickMetrics(tree: ProjectViewTree) {
        val mouseListener = object : EditSourceOnDoubleClickHandler.TreeMouseListener(tree) {
            // Records the class name of the clicked node's user object, skipping the event when
            // there is none, then delegates so normal navigation still occurs.
            override fun processDoubleClick(e: MouseEvent, dataContext: DataContext, treePath: TreePath) {
                val node = TreeUtil.getLastUserObject(treePath)
                node?.let {
                    Event.register(
                        AmplicodeStatisticsEvents.EXPLORER__DOUBLE_CLICK, project,
                        "node.class" to node.javaClass.kotlin.qualifiedName
                    )
                }
                super.processDoubleClick(e, dataContext, treePath)
            }
        }
        mouseListener.installOn(tree)
    }

    /**
     * After the base data, a selected node that is itself a UiDataProvider adds its own entries;
     * MODULE is computed only on request, from a ScopedNode's scope.
     */
    override fun uiDataSnapshot(sink: DataSink) {
        super.uiDataSnapshot(sink)
        (selectedPath?.lastPathComponent?.let { TreeUtil.getUserObject(it) } as? UiDataProvider)?.uiDataSnapshot(
            sink
        )

        sink.lazy(PlatformDataKeys.MODULE) {
            (selectedPath?.lastPathComponent?.let { TreeUtil.getUserObject(it) } as? ScopedNode)?.nodeScope?.mainModule
        }

    }

    private inline fun <reified T : Any> selectedNodeOfClass(): T? {
        val lastPathComponent = selectedPath?.lastPathComponent ?: return null
        val userObject = TreeUtil.getUserObject(lastPathComponent) ?: return null
        return userObject as? T
    }

    private fun setupPopup() {
        // Removing existing PopupHandler listeners keeps a right-click from opening both the
        // default menu and this one.
        removeDefaultTreePopUp()
        val tree = this.tree
        installPopupMenu(
            tree,
            getTreePopupGroup(),
            SpringBuddyActionPlaces.SPRING_STRUCTURE_POPUP,
        )
    }

    private fun getTreePopupGroup(): ActionGroup {
        return ActionManager.getInstance().getAction(
            "com.telsaria.ampsbb.structure.popup"
        ) as ActionGroup
    }

    /**
     * Removes default tree pop-up
     */
    private fun removeDefaultTreePopUp() {
        val tree = this.tree
        tree.mouseListeners
            .filterIsInstance<PopupHandler>()
            .forEach(tree::removeMouseListener)
    }

    private fun installPopupMenu(
        component: JComponent, actionGroup: ActionGroup, place: String,
    ): PopupHandler? {
        // With no Application instance, no handler is installed and null is returned.
        if (ApplicationManager.getApplication() == null) {
            return null
        }
        val popupHandler: PopupHandler = object : PopupHandler() {
            override fun invokePopup(comp: Component, x: Int, y: Int) {
                // TODO: fix(?) usage name of custom menu pop-up listener
                val defaultMenu = ActionManager.getInstance().createActionPopupMenu(place, actionGroup)
                defaultMenu.setTargetComponent(component)
                val menu = defaultMenu.component

                // Finds the platform listener by class name, removes it, then re-adds it after
                // SbbPopupMenuListener so the two are registered in that order; if it is absent,
                // SbbPopupMenuListener is not added at all.
                var defaultListener: PopupMenuListener? = null
                for (listener in menu.popupMenuListeners) {
                    if (listener.javaClass.canonicalName == MY_POPUP_MENU_LISTENER) {
                        defaultListener = listener
                        menu.removePopupMenuListener(defaultListener)
                        break
                    }
                }
                if (defaultListener != null) {
                    menu.addPopupMenuListener(SbbPopupMenuListener())
                    menu.addPopupMenuListener(defaultListener)
                }

                menu.show(comp, x, y)
            }
        }
        component.addMouseListener(popupHandler)
        return popupHandler
    }

    override fun createComparator(): Comparator<NodeDescriptor<*>> {
        // Every pair compares as equal, so the pane imposes no ordering of its own on the nodes.
        return Comparator { object1: NodeDescriptor<*>?, object2: NodeDescriptor<*>? -> 0 }
    }

    override fun createStructure(): ProjectAbstractTreeStructureBase {
        return SbbProjectTreeStructure(myProject)
    }

    override fun getTitle(): String = NAME

    override fun updateStructure() {
        // Deferred until indexing finishes; expansion and selection are captured before the
        // rebuild from the root and reapplied afterwards, and when nothing was captured and
        // nothing is selected, the first row is selected.
        DumbService.getInstance(project).runWhenSmart {
            if (tree != null) {
                val treeState = TreeState.createOn(tree, true, true)
                updateFromRoot(true)
                if (!treeState.isEmpty) {
                    treeState.applyTo(tree)
                } else if (tree.isSelectionEmpty) {
                    TreeUtil.promiseSelectFirst(tree)
                }
            }
        }

    }

    override fun createSelectInTarget(): SelectInTarget {
        // The select-in target reports this pane's weight, title and id, keeping it consistent
        // with the pane.
        return object : ProjectViewSelectInTarget(myProject) {
            override fun getWeight(): Float {
                return this@SbbProjectViewPane.weight.toFloat()
            }

            override fun toString(): String {
                return this@SbbProjectViewPane.title
            }

            override fun getMinorViewId(): String {
                return this@SbbProjectViewPane.id
            }
        }
    }

    override fun getId(): String {
        return ID
    }

    override fun getIcon(): Icon = SpringIcons.Toolbar.designerSettings

    /**
     * Weight 2 positions this pane among other project-view panes and is reused by the select-in
     * target.
     */
    override fun getWeight(): Int {
        return 2
    }
}
