/*
 * Shows a tree built from the given structure beside an optional code preview, in a splitter whose
 * first pane holds the tree plus a "Code preview" checkbox and whose second pane holds whatever
 * updateFilePreview picks for the single selected node. Tree selection changes and checkbox
 * toggles both lead into updateFilePreview, which either swaps the second pane through
 * applySecondComponent or hands a descriptor to the shared DescriptorPreview. The tree pane width
 * lives in firstSize, kept in step by a resize listener and a proportion listener that share the
 * windowChanging flag. saveSize persists both pane sizes per project through DimensionService.
 */
package com.telsaria.ampsbb.bean.navigation.ui

import com.telsaria.ampsbb.bean.navigation.settings.BeanNavigationSettings
import com.intellij.ide.projectView.impl.nodes.BasePsiNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.ide.util.treeView.AbstractTreeStructure
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.project.LightEditActionFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.DimensionService
import com.intellij.pom.Navigatable
import com.intellij.ui.FileColorManager
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.preview.DescriptorPreview
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.RestoreSelectionListener
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.ui.tree.TreeVisitor
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.EditSourceOnDoubleClickHandler
import com.intellij.util.EditSourceOnEnterKeyHandler
import com.intellij.util.OpenSourceUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.tree.TreeUtil
import java.awt.Color
import java.awt.Dimension
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JComponent
import javax.swing.tree.TreePath
import kotlin.properties.Delegates

class BeanNavigationView(private val project: Project, treeStructure: AbstractTreeStructure) : OnePixelSplitter(
        !BeanNavigationSettings.getInstance().horizontalSplit, // orientation: vertical instead of horizontal
        "zz.x", // proportion key
        0.1f, 0.9f
), Disposable, DataProvider {

    private val dimensionService = DimensionService.getInstance()

    /**
     * Starts from the stored master size, or 350x300 by default, and is the width the resize
     * listener restores; user divider drags and saveSize update it.
     */
    var firstSize = getMasterSize()

    private val settings: BeanNavigationSettings
        get() = BeanNavigationSettings.getInstance()

    /**
     * Called after a preview toggle has changed the preferred sizes, so a host can refit; does
     * nothing by default.
     */
    var onLayoutChanged: () -> Unit = {}

    /**
     * Every assignment is written to settings, but layout work runs only on a real change.
     * saveSize comes first because applySecondComponent replaces secondComponent, so saving
     * afterwards would lose the old details size.
     */
    private var isEnablePreview: Boolean by Delegates.observable(settings.enablePreview) { _, old, enablePreview ->
        settings.enablePreview = enablePreview
        if (old != enablePreview) {
            saveSize()
            updateFilePreview()
            firstComponent.preferredSize = firstSize
            secondComponent?.preferredSize = getDetailsSize()
            onLayoutChanged()
        }
    }

    /**
     * The view is passed as the parent disposable of both models, so they are disposed together
     * with it.
     */
    val tree: Tree = createTree(
            AsyncTreeModel(StructureTreeModel(treeStructure, this), this)
    )

    /**
     * One preview instance is reused for every selection and is closed whenever
     * applySecondComponent installs another pane.
     */
    private val preview = DescriptorPreview(this, false, ClientSessionsUtil.getCurrentSession(project))
    private val enablePreviewCheckbox = JBCheckBox("Code preview", isEnablePreview)
    private val emptyPreviewPanel = JBPanelWithEmptyText().withEmptyText("Select element to preview")

    var navigateToSourceActionCallback: () -> Unit = {}

    init {
        registerNavigateToSourceAction()
        tree.isHorizontalAutoScrollingEnabled = false
        tree.isRootVisible = BeanNavigationSettings.getInstance().rootVisible
        tree.showsRootHandles = true
        tree.emptyText.text = "No injection targets for selected bean."
        tree.addTreeSelectionListener(RestoreSelectionListener())
        tree.addTreeSelectionListener { updateFilePreview() }
        TreeSpeedSearch.installOn(tree)
        // Selection arrives asynchronously; when it lands, the listener above refills the preview.
        TreeUtil.promiseSelectFirst(tree)
        // Enter, double-click and the edit-source shortcut all end in the same callback.
        EditSourceOnEnterKeyHandler.install(tree) { navigateToSourceActionCallback() }
        EditSourceOnDoubleClickHandler.install(tree) { navigateToSourceActionCallback() }

        val controlsPanel = JBUI.Panels.simplePanel(enablePreviewCheckbox).apply { border = tree.border }

        firstComponent = JBUI.Panels
                .simplePanel(ScrollPaneFactory.createScrollPane(tree, true))
                .addToBottom(controlsPanel)
                .withPreferredSize(firstSize.width, firstSize.height)

        // Runs before any node is selected, so the second pane starts as the placeholder, or is
        // absent if preview is off.
        updateFilePreview()

        // local binding
        enablePreviewCheckbox.addActionListener { isEnablePreview = enablePreviewCheckbox.isSelected }

        prepareTree()

        // Set while the resize listener writes proportion itself, so the proportion listener does
        // not mistake that change for a user drag and overwrite firstSize.
        var windowChanging = false
        addComponentListener(object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent) {
                if (firstComponent == null || secondComponent == null || orientation) { // only side-by-side layout
                    return
                }
                if (firstComponent!!.width != firstSize.width) {
                    windowChanging = true
                    // Example: firstSize width 350 in a splitter resized to 1000 px gives
                    // proportion 0.35, which keeps the tree 350 px wide.
                    proportion = firstSize.width.toFloat() / width
                    windowChanging = false
                }
            }
        })

        addPropertyChangeListener("proportion") {
            if (firstComponent == null || secondComponent == null || orientation) { // only side-by-side layout
                return@addPropertyChangeListener
            }
            if (!windowChanging) {
                // Only user-driven proportion changes reach here, so firstSize records the width
                // the user chose.
                firstSize = firstComponent!!.size
            }
        }
    }

    private fun createTree(treeModel: AsyncTreeModel) = object : Tree(treeModel) {
        // Rows get the project's file color for the node's virtual file; nodes that are not PSI
        // nodes, or that have no file, stay uncolored.
        override fun getFileColorForPath(path: TreePath): Color? {
            val node = TreeUtil.getAbstractTreeNode(path.lastPathComponent) as? BasePsiNode<*>
            val virtualFile = node?.virtualFile ?: return null
            return FileColorManager.getInstance(project).getFileColor(virtualFile)
        }

        override fun isFileColorsEnabled() = true
    }

    override fun getData(dataId: String): Any? {
        if (CommonDataKeys.NAVIGATABLE_ARRAY.`is`(dataId)) {
            // Selected objects that are not Navigatable are dropped, so an empty or foreign
            // selection yields an empty array.
            return TreeUtil.collectSelectedUserObjects(tree)
                    .filterIsInstance<Navigatable>().toTypedArray()
        }
        return null
    }

    /**
     * Cases are checked in order: preview off removes the second pane; a node supplying its own
     * panel shows that panel; a node giving a descriptor is opened in the shared preview; anything
     * else, including no selection or several selected nodes, shows the placeholder.
     */
    internal fun updateFilePreview() = WriteIntentReadAction.run {
        if (!isEnablePreview) {
            // code preview disabled
            applySecondComponent(null)
            return@run
        }

        val selectedNode = TreeUtil.getSelectedPathIfOne(tree)
        val abstractNode = TreeUtil.getAbstractTreeNode(selectedNode)

        if (abstractNode is PreviewPanelProvider) {
            applySecondComponent(abstractNode.previewPanel)
            return@run
        }

        var openFileDescriptor = asOpenFileDescriptor(abstractNode)
        if (openFileDescriptor != null) {
            preview.open(openFileDescriptor)
        } else {
            applySecondComponent(emptyPreviewPanel)
        }
    }

    /**
     * Null for nodes that do not implement the provider; a provider may itself return null.
     */
    private fun asOpenFileDescriptor(abstractNode: AbstractTreeNode<*>?) =
            if (abstractNode is OpenFileDescriptorProvider) abstractNode.getOpenFileDescriptor() else null


    /**
     * The stored details size is applied before installing the component, and null removes the
     * second pane so the tree fills the splitter.
     */
    private fun applySecondComponent(jComponent: JComponent?) {
        preview.close()
        jComponent?.preferredSize = getDetailsSize()
        secondComponent = jComponent
    }

    private fun registerNavigateToSourceAction() {
        LightEditActionFactory.create { event ->
            val result: Array<Navigatable> = event.getData(CommonDataKeys.NAVIGATABLE_ARRAY)!!
            OpenSourceUtil.navigate(*result)
            navigateToSourceActionCallback()
        }.registerCustomShortcutSet(CommonShortcuts.getEditSource(), this, this)
    }

    private fun prepareTree() {
        // Descends only through nodes marked InitiallyExpandedNode; other nodes stay collapsed and
        // their children are not visited.
        TreeUtil.promiseExpand(tree) { path ->
            if (TreeUtil.getLastUserObject(path) is InitiallyExpandedNode) TreeVisitor.Action.CONTINUE
            else TreeVisitor.Action.SKIP_CHILDREN
        }
    }

    /**
     * Stores the current pixel sizes per project. A missing pane is skipped, so its earlier stored
     * size stays as it was.
     */
    fun saveSize() {
        firstComponent?.let {
            dimensionService.setSize(MASTER_SIZE_KEY_LITERAL, it.size, project)
            firstSize = it.size
        }
        secondComponent?.let {
            dimensionService.setSize(DETAILS_SIZE_KEY_LITERAL, it.size, project)
        }
    }

    private fun getMasterSize() = dimensionService.getSize(MASTER_SIZE_KEY_LITERAL, project)
            ?: Dimension(MASTER_PREF_WIDTH, PREF_HEIGHT)

    /**
     * Falls back to 600x300 when no details size is stored.
     */
    private fun getDetailsSize() = dimensionService.getSize(DETAILS_SIZE_KEY_LITERAL, project)
            ?: Dimension(DETAILS_PREF_WIDTH, PREF_HEIGHT)

    companion object {
        const val MASTER_PREF_WIDTH = 350
        private const val DETAILS_PREF_WIDTH = 600
        const val PREF_HEIGHT = 300
        // Changing these keys makes sizes saved earlier unreachable, so the defaults apply again.
        private const val MASTER_SIZE_KEY_LITERAL = "AMPLICODE_BEAN_NAVIGATION_MASTER_SIZE"
        private const val DETAILS_SIZE_KEY_LITERAL = "AMPLICODE_BEAN_NAVIGATION_DETAILS_SIZE"
    }
}
