/*
 * Shows a tree of nodes on the left and, optionally, a code preview of the selected node on the
 * right. The tree is built asynchronously from the given structure. Each selection change rebuilds
 * the right side from one of three sources: a panel supplied by the node, an editor preview opened
 * from a file descriptor, or a placeholder. The preview flag is persisted. Panel sizes are stored
 * per project, and firstSize tracks the left panel width across resizes. Enter, double click and
 * the edit-source shortcut all end in navigateToSourceActionCallback.
 */
package com.telsaria.ampsbb.dto

import com.telsaria.ampsbb.bean.navigation.ui.InitiallyExpandedNode
import com.telsaria.ampsbb.bean.navigation.ui.OpenFileDescriptorProvider
import com.telsaria.ampsbb.bean.navigation.ui.PreviewPanelProvider
import com.telsaria.ampsbb.bean.navigation.ui.asOpenFileDescriptor
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.ide.projectView.impl.nodes.BasePsiNode
import com.intellij.ide.util.propComponentProperty
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.ide.util.treeView.AbstractTreeStructure
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.LightEditActionFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.DimensionService
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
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
import com.intellij.util.asSafely
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.tree.TreeUtil
import java.awt.Color
import java.awt.Dimension
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JComponent
import javax.swing.tree.TreePath
import kotlin.properties.Delegates

class DtoNavigationView(
    val project: Project,
    treeStructure: AbstractTreeStructure
) : OnePixelSplitter(false, DtoNavigationView::class.qualifiedName!!, 0.1f, 0.9f), Disposable, UiDataProvider {

    /**
     * Persisted preview flag that defaults to true; it must be declared before isEnablePreview,
     * which reads it as its initial value.
     */
    private var isEnablePreviewMemo by propComponentProperty(null, true)
    /**
     * Starts from the stored master size, or 350x300 when nothing is stored.
     */
    var firstSize: Dimension = getMasterSize()
    var onLayoutChanged: () -> Unit = {}

    /**
     * Every assignment writes through to the persisted flag, but the layout work runs only on a
     * real change.
     */
    private var isEnablePreview: Boolean by Delegates.observable(isEnablePreviewMemo) { _, oldValue, newValue ->
        isEnablePreviewMemo = newValue
        if (oldValue != newValue) {
            // Sizes are saved before the right side is swapped, so the sizes reapplied below are
            // the ones from before the toggle.
            saveSize()
            updateFilePreview()
            firstComponent.preferredSize = firstSize
            secondComponent?.preferredSize = getDetailsSize()
            // Lets the owner react after preferred sizes have changed.
            onLayoutChanged()
        }
    }

    val tree = createTree(treeStructure)
    /**
     * The preview is disposed together with this view and is bound to the current client session.
     */
    private val preview = DescriptorPreview(this, false, ClientSessionsUtil.getCurrentSession(project))
    private val enablePreviewCheckbox: JBCheckBox = JBCheckBox("Code preview", isEnablePreview)

    private val emptyPreviewPanel: JBPanelWithEmptyText = JBPanelWithEmptyText().withEmptyText("Select element to preview")

    var navigateToSourceActionCallback: () -> Unit = {}

    init {
        registerNavigateToSourceAction()

        tree.isHorizontalAutoScrollingEnabled = false
        tree.showsRootHandles = true
        tree.emptyText.text = SpringBundle.message("dto.navigation.nothing.to.show")

        tree.addTreeSelectionListener(RestoreSelectionListener())
        // Keeps the right side in step with the selection.
        tree.addTreeSelectionListener { updateFilePreview() }

        TreeSpeedSearch.installOn(tree)
        // Selects the first node once the asynchronous model has loaded it.
        TreeUtil.promiseSelectFirst(tree)
        EditSourceOnEnterKeyHandler.install(tree) { navigateToSourceActionCallback() }
        EditSourceOnDoubleClickHandler.install(tree) { navigateToSourceActionCallback() }

        val controlsPanel = JBUI.Panels.simplePanel(enablePreviewCheckbox).also {
            it.border = tree.border
        }

        firstComponent = JBUI.Panels.simplePanel()
            .addToCenter(ScrollPaneFactory.createScrollPane(tree, true))
            .addToBottom(controlsPanel)
            .withPreferredSize(firstSize.width, firstSize.height)

        // Sets the initial right side: nothing when preview is off, otherwise the placeholder
        // until something is selected.
        updateFilePreview()

        // Goes through the observable delegate, so ticking the box saves sizes and rebuilds the
        // preview.
        enablePreviewCheckbox.addActionListener { isEnablePreview = enablePreviewCheckbox.isSelected }

        prepareTree()

        // Keeps the master panel width when the whole view is resized
        var windowChanging = false
        this.addComponentListener(object: ComponentAdapter() {
            override fun componentResized(e: ComponentEvent?) {
                // A false orientation means the two panels sit side by side.
                if (firstComponent != null && secondComponent != null && !orientation) {
                    if (firstComponent.width != firstSize.width) {
                        windowChanging = true
                        // For example, firstSize.width 350 and a total width of 1000 give a
                        // proportion of 0.35, keeping the left panel at 350 px.
                        proportion = firstSize.width.toFloat() / width
                        windowChanging = false
                    }
                }
            }
        })
        this.addPropertyChangeListener("proportion") {
            if (firstComponent != null && secondComponent != null && !orientation && !windowChanging) {
                // Only a proportion change made by the user, such as dragging the divider, records
                // a new left size.
                firstSize = firstComponent.size
            }
        }
    }

    private val dimensionService: DimensionService
        get() = DimensionService.getInstance()


    fun getDetailsSize(): Dimension {
        // Falls back to 600x300 when no size has been stored for this project.
        return dimensionService.getSize(DETAILS_SIZE_KEY, project) ?: Dimension(DETAILS_PREF_WIDTH, PREF_HEIGHT)
    }

    private fun getMasterSize(): Dimension {
        return dimensionService.getSize(MASTER_SIZE_KEY, project) ?: Dimension(MASTER_PREF_WIDTH, PREF_HEIGHT)
    }

    private fun createTree(treeStructure: AbstractTreeStructure): Tree {
        // Both models are disposed with this view.
        val treeModel = AsyncTreeModel(StructureTreeModel(treeStructure, this), this)
        return object : Tree(treeModel) {
            override fun getFileColorForPath(path: TreePath): Color? {
                // Only PSI-based nodes that have a virtual file get a file color; all other nodes
                // get null.
                val node = TreeUtil.getAbstractTreeNode(path.lastPathComponent) as? BasePsiNode<*>
                return node?.virtualFile?.let { FileColorManager.getInstance(project).getFileColor(it) }
            }

            override fun isFileColorsEnabled(): Boolean = true
        }
    }

    fun updateFilePreview() {
        if (!isEnablePreview) {
            applySecondComponent(null)
            return
        }

        // A single selected path is required; with none or several, the node resolves to nothing
        // and the placeholder is shown.
        val selectedPath = TreeUtil.getSelectedPathIfOne(tree)
        val node = TreeUtil.getAbstractTreeNode(selectedPath)

        // A panel supplied by the node takes precedence over opening its source.
        if (node is PreviewPanelProvider) {
            applySecondComponent(node.previewPanel)
            return
        }

        val openFileDescriptor = node.asOpenFileDescriptor()
        if (openFileDescriptor != null) {
            // In this branch the preview manages the right side itself, unlike the other branches.
            WriteIntentReadAction.run { preview.open(openFileDescriptor) }
            return
        }

        applySecondComponent(emptyPreviewPanel)
    }

    private fun applySecondComponent(jComponent: JComponent?) {
        // Closes any open editor preview before the right side is replaced, so it is released
        // whenever a non-editor component or null is shown.
        preview.close()
        jComponent?.preferredSize = getDetailsSize()
        secondComponent = jComponent
    }

    /**
     * Resolves in this order: a null node gives null; a provider node gives its own descriptor;
     * otherwise the node value is used if it is a PsiElement, and anything else gives null.
     */
    private fun AbstractTreeNode<*>?.asOpenFileDescriptor(): OpenFileDescriptor? {
        if (this == null) return null
        if (this is OpenFileDescriptorProvider) return this.getOpenFileDescriptor()
        return this.value?.asSafely<PsiElement>()?.asOpenFileDescriptor()
    }

    private fun registerNavigateToSourceAction() {
        // The navigatables come from uiDataSnapshot below, so the targets are the selected tree
        // objects.
        LightEditActionFactory.create { event ->
            val data = event.getData(CommonDataKeys.NAVIGATABLE_ARRAY)!!
            OpenSourceUtil.navigate(*data)
            navigateToSourceActionCallback()
        }
            .registerCustomShortcutSet(CommonShortcuts.getEditSource(), this, this)
    }

    private fun prepareTree() {
        // Expands only through nodes marked InitiallyExpandedNode. For example, a marked root with
        // marked child A and unmarked child B shows A's children, but B stays collapsed.
        TreeUtil.promiseExpand(tree) { path ->
            if (TreeUtil.getLastUserObject(path) is InitiallyExpandedNode) {
                TreeVisitor.Action.CONTINUE
            } else {
                TreeVisitor.Action.SKIP_CHILDREN
            }
        }
    }

    fun saveSize() {
        firstComponent?.let {
            dimensionService.setSize(MASTER_SIZE_KEY, it.size, project)
            // Keeps firstSize in sync with what was just stored.
            firstSize = it.size
        }
        secondComponent?.let { dimensionService.setSize(DETAILS_SIZE_KEY, it.size, project) }
    }

    override fun uiDataSnapshot(sink: DataSink) {
        // Computed only when the key is requested; selected objects that are not Navigatable are
        // dropped.
        sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) {
            TreeUtil.collectSelectedUserObjects(tree).filterIsInstance<Navigatable>().toTypedArray()
        }
    }

    override fun dispose() {
        // Releases the editor preview.
        preview.close()
    }

    companion object {
        const val MASTER_PREF_WIDTH = 350
        private const val DETAILS_PREF_WIDTH = 600
        const val PREF_HEIGHT = 300
        private const val MASTER_SIZE_KEY = "AMPLICODE_DTO_NAVIGATION_MASTER_SIZE"
        private const val DETAILS_SIZE_KEY = "AMPLICODE_DTO_NAVIGATION_DETAILS_SIZE"
    }

}
