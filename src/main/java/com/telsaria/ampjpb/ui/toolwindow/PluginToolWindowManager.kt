/*
 * Keeps the plugin's main tool window, with its Structure and Designer tabs, and a separate
 * structure tool window in step with the selected editor and the current layout state. Editor
 * selection changes, tab selection, showing the window and two registry flags all lead to
 * refreshToolWindow. On the EDT, after smart mode, it adds or removes structure content in both
 * windows, restores and retitles the Designer tab, sets availability and hands the editor to the
 * designer panel. createToolWindowContent creates the panels that later refreshes reuse.
 * Subclasses supply the structure panel and may override ids, titles and the toolbar.
 */
package com.telsaria.ampjpb.ui.toolwindow

import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.Content
import com.telsaria.ampintellij.ui.structure.HProjectViewPane
import com.telsaria.ampintellij.ui.toolwindow.inspector.DesignerInspectorPanel
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.ui.toolwindow.inspector.ToolWindowModelUpdater
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowState
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowStateManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.waitForSmartMode
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.ui.UIUtil
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Returns the first tab whose component is an R, paired with that component; reified R makes the
 * runtime type check possible. Reading contentManager creates it if needed.
 */
inline fun <reified R> ToolWindow.getToolWindowContent(): Pair<Content, R>? {
    return this.contentManager.contents.asSequence().mapNotNull {
        (it.component as? R)?.let { component ->
            Pair(it, component)
        }
    }.firstOrNull()
}

/**
 * Unlike getToolWindowContent, this reads contentManagerIfCreated, so a window without a manager
 * yet gives false instead of getting one created.
 */
inline fun <reified R> ToolWindow.hasToolWindowContent(): Boolean {
    return this.contentManagerIfCreated?.contents?.any { it.component is R } ?: false
}

abstract class PluginToolWindowManager(val project: Project, val coroutineScope: CoroutineScope) : Disposable {
    /**
     * Any modality lets the refresh coroutines run on the EDT even while a modal dialog is open.
     */
    val edtContext = Dispatchers.EDT + ModalityState.any().asContextElement()

    val toolWindowState: JpbToolWindowState = JpbToolWindowState.getInstance(project)

    /**
     * Application-level manager; its currentState decides whether structure is shown unified in
     * the main window or in its own window.
     */
    val toolWindowStateManager = JpaToolWindowStateManager.getInstance()

    init {
        // Both connections are tied to this Disposable, so they end when the service is disposed
        // even though dispose itself is empty.
        val messageBusConnection = project.messageBus.connect(this)
        messageBusConnection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, MyFileEditorManagerListener())

        val messageBusConnectionToolWindowManager = project.messageBus.connect(this)
        messageBusConnectionToolWindowManager.subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
            override fun toolWindowShown(toolWindow: ToolWindow) {
                onToolWindowShow(toolWindow)
            }
        })
        subscribeOnRegistryValuesChanges()
    }

    /**
     * Reacts only to this plugin's own window, and only when the selected editor is an EditorImpl,
     * asking the updater to refresh the inspector for that editor.
     */
    protected open fun onToolWindowShow(toolWindow: ToolWindow) {
        if (toolWindow.id != toolWindowId) {
            return
        }
        val selectedTextEditor = FileEditorManager.getInstance(project).selectedTextEditor
        if (!(selectedTextEditor is EditorImpl)) return

        ToolWindowModelUpdater.getInstance(project)
            .scheduleInspectorUpdate(selectedTextEditor as EditorEx, true)
    }

    private fun subscribeOnRegistryValuesChanges() {
        val myRegistryListener = object : RegistryValueListener {
            override fun afterValueChanged(value: RegistryValue) {
                // The new value is ignored; a change to either flag triggers a full refresh.
                refreshToolWindow()
            }
        }

        listOf(
            Registry.get(enablePaletteRegistryKey),
            Registry.get(enableInspectorRegistryKey)
        )
            .forEach {
                // With this as the parent, the listener is removed when the service is disposed.
                it.addListener(myRegistryListener, this)
            }
    }

    override fun dispose() {

    }

    companion object {
        /**
         * Tab names; the selection listener compares against them, and createContent puts the
         * Structure tab first.
         */
        const val DESIGNER_NAME = "Designer"
        const val STRUCTURE_NAME = "Structure"
        const val enableInspectorRegistryKey = "amplicode.registry.key.enable.inspector.tool.window"
        const val enablePaletteRegistryKey = "amplicode.registry.key.enable.palette.tool.window"

        @JvmStatic
        fun getInstance(project: Project): PluginToolWindowManager {
            // Resolved as a project service, so whichever subclass is registered for the project
            // is returned.
            return project.service()
        }

        /**
         * Returns null when the project is disposed or the main window is not registered. The
         * structure window inside the wrapper can still be null.
         */
        fun getToolWindow(project: Project): JpaToolWindowWrapper? {
            if (project.isDisposed) return null
            val toolWindowId = getInstance(project).toolWindowId
            val structureToolWindowId = getInstance(project).structureToolWindowId

            val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(toolWindowId) ?: return null
            return JpaToolWindowWrapper(
                toolWindow,
                ToolWindowManager.getInstance(project).getToolWindow(structureToolWindowId)
            )
        }
    }

    /**
     * Finds the main window, filters tool-window-shown events, and serves as the stripe title in
     * the unified layout.
     */
    open val toolWindowId: String = "Amplicode"

    open val structureToolWindowId: String = "Amplicode Explorer"

    /**
     * Stripe title of the main window while structure lives in its own window.
     */
    open val jpaDesignerTitle: String = "Amplicode Designer"

    /**
     * Designer tab name in the unified layout; in the separate layout the tab name is cleared.
     */
    open val designerTitle: String = "Designer"

    open val toolBarActionPlace: String = "JpaStructureToolBar"

    open val toolBarGroupActionId: String = "com.telsaria.ampjpb.structure.toolbar"

    /**
     * Set in createToolWindowContent and reused by later refreshes. While it is null, no structure
     * content is added anywhere.
     */
    protected var structurePanel: StructurePanel? = null

    private var designerPanel: JpaDesignerPanel? = null

    // Set by showStructureToolWindow and consumed on the next refresh
    @Volatile
    private var isShowStructureToolWindow: Boolean = false


    /**
     * Builds both panels, adds their tabs, listens to tab selection, then runs a first refresh.
     * With no file open, the Designer tab is removed at once. Otherwise the refresh waits for
     * smart mode and runs on the EDT with the selected editor.
     */
    fun createToolWindowContent(toolWindow: ToolWindow) {
        val toolWindowManager = toolWindow.contentManager

        structurePanel = createStructurePanel(project)
        structurePanel?.let {
            createContent(toolWindowManager, STRUCTURE_NAME, it)
        }

        designerPanel = JpaDesignerPanel(project, isInitDesignerToolbar)

        val designerContent = designerPanel?.let {
            createContent(toolWindowManager, DESIGNER_NAME, it)
        }

        val fileEditorManager = FileEditorManager.getInstance(project)

        val toolWindowManagerListener =
            object : ContentManagerListener {

                // Selecting Structure works on a pooled thread. It syncs the project view
                // selection to the current editor, or, when there is no pane yet, waits for
                // indexing to finish and then refreshes on the EDT.
                override fun selectionChanged(event: ContentManagerEvent) {
                    val content = event.content
                    if (content.displayName == STRUCTURE_NAME) {
                        ApplicationManager.getApplication().executeOnPooledThread {
                            val projectViewPane = this@PluginToolWindowManager.projectViewPane
                            if (projectViewPane != null && project.isDisposed.not()) {
                                val selectedEditor = fileEditorManager.selectedEditor
                                if (selectedEditor == null) {
                                    projectViewPane.syncSelectionToElementEditor(null)
                                } else {
                                    projectViewPane.syncSelectionToElementEditor(selectedEditor)
                                }
                            } else {
                                if (project.isDisposed.not()) {
                                    // Blocks this pooled thread until smart mode, so it must not
                                    // run on the EDT.
                                    DumbService.getInstance(project).waitForSmartMode()
                                    UIUtil.invokeLaterIfNeeded {
                                        refreshToolWindow()
                                    }
                                }
                            }
                        }
                    }

                    // Selecting Designer refreshes the window so the tab matches the current
                    // editor.
                    if (content.displayName == DESIGNER_NAME) {
                        refreshToolWindow()
                    }
                }

            }

        toolWindowManager.addContentManagerListener(toolWindowManagerListener)

        val selectedEditor = fileEditorManager.selectedEditor
        // An editor without a file is handled like no editor at all.
        if (selectedEditor?.file == null) {

            val jpaBuddyToolWindow = getToolWindow(project)
            if (jpaBuddyToolWindow != null) {
                // Removes the Designer tab and remembers whether it was selected.
                deactivateDesigner(jpaBuddyToolWindow)
            }
            toolWindowStateManager.refreshProjectViewPane(project)
            refreshToolWindow()
        } else {
            DumbService.getInstance(project).runWhenSmart {
                coroutineScope.launch(edtContext) {
                    refreshToolWindow(selectedEditor.file, selectedEditor)
                }
            }
        }
    }

    protected abstract fun createStructurePanel(project: Project): StructurePanel

    val projectViewPane: HProjectViewPane?
        get() {
            return structurePanel?.projectViewPane
        }

    open val isInitDesignerToolbar: Boolean = false

    fun getInspector(editor: Editor): DesignerInspectorPanel? {
        return designerPanel?.getInspector(editor)
    }

    /**
     * Tabs cannot be closed and focus their panel. Structure goes to index 0 so it stays first;
     * other tabs are appended.
     */
    private fun createContent(toolWindowManager: ContentManager, name: String, toolPanel: JComponent): Content {
        val content = toolWindowManager.factory.createContent(toolPanel, name, false)
        content.isCloseable = false
        content.setPreferredFocusableComponent(toolPanel)
        if (STRUCTURE_NAME == name)
            toolWindowManager.addContent(content, 0)
        else
            toolWindowManager.addContent(content)
        return content
    }

    /**
     * The action registered under toolBarGroupActionId must be an ActionGroup, or the cast throws.
     * The toolbar is horizontal, and its actions take their context from targetComponent.
     */
    open fun createToolbar(targetComponent: JComponent?): JComponent {
        val actionManager = ActionManager.getInstance()
        val toolBarGroup =
            actionManager.getAction(toolBarGroupActionId)
        val actionToolbar = actionManager.createActionToolbar(toolBarActionPlace, toolBarGroup as ActionGroup, true)
        actionToolbar.targetComponent = targetComponent
        return actionToolbar.component
    }

    private inner class MyFileEditorManagerListener : FileEditorManagerListener {
        override fun selectionChanged(event: FileEditorManagerEvent) {
            // Events during project startup or disposal are dropped.
            if (project.isDisposed || !project.isInitialized) return
            DumbService.getInstance(project).runWhenSmart {
                coroutineScope.launch(edtContext) {
                    refreshToolWindow(event.newFile, event.newEditor)
                }
            }
        }
    }

    /**
     * Recreates the Designer tab if it was removed, reselecting it when it was selected at
     * removal, then fits the titles to the layout. In the separate layout the stripe title is
     * jpaDesignerTitle and the tab name is cleared. In the unified layout the stripe title is
     * toolWindowId and the tab is named designerTitle. The tab is refreshed only when its name is
     * wrong, e.g. a nameless tab in the unified layout gets "Designer".
     */
    private fun initDesigner(toolWindowWrapper: JpaToolWindowWrapper) {
        val pair = toolWindowWrapper.designerContent
        var designerContent = pair?.first
        val jpaBuddyToolWindow = toolWindowWrapper.toolWindow
        if (designerContent == null) {
            val contentManager = jpaBuddyToolWindow.contentManager
            designerContent = designerPanel?.let {
                createContent(contentManager, DESIGNER_NAME, it).apply {
                    if (toolWindowState.isDesignerTabSelected) {
                        contentManager.setSelectedContent(this)
                    }
                }
            }
        }

        if (designerContent != null) {
            val designerState = toolWindowStateManager.currentState
            val designerContentDisplayName = designerContent.displayName
            if (designerState.isStructureSeparateToolWindow) {
                jpaBuddyToolWindow.stripeTitle = jpaDesignerTitle
                if (designerContentDisplayName.isNullOrBlank().not()) {
                    refreshDesignerContent(jpaBuddyToolWindow, designerContent, null)
                }
            } else {
                jpaBuddyToolWindow.stripeTitle = toolWindowId
                if (designerContentDisplayName.isNullOrBlank()) {
                    refreshDesignerContent(jpaBuddyToolWindow, designerContent, designerTitle)
                }
            }
        }

    }


    /**
     * Removing without disposal keeps the content reusable; adding it back applies the new name
     * and places the tab at the end.
     */
    private fun refreshDesignerContent(
        toolWindow: ToolWindow,
        designerContent: Content,
        displayName: String?
    ) {
        designerContent.displayName = displayName
        toolWindow.contentManager.removeContent(designerContent, false)
        toolWindow.contentManager.addContent(designerContent)
    }

    /**
     * The structure window is available only in the separate layout. A pending request from
     * showStructureToolWindow is consumed here and cleared in finally, even if show throws.
     */
    private fun applyAvailableAndShowIfNeeded(toolWindow: ToolWindow, available: Boolean) {
        toolWindow.setAvailable(available)
        val designerState = toolWindowStateManager.currentState
        val isStructureSeparateToolWindow = designerState.isStructureSeparateToolWindow

        val structureToolWindow =
            ToolWindowManager.getInstance(project).getToolWindow(structureToolWindowId)


        structureToolWindow?.let {
            it.setAvailable(isStructureSeparateToolWindow)
            try {
                if (isShowStructureToolWindow) {
                    it.show(null)
                }
            } finally {
                isShowStructureToolWindow = false
            }
        }
    }

    /**
     * The editor is captured before waiting for smart mode, so the refresh uses the editor that
     * was selected at call time.
     */
    fun refreshToolWindow() {
        coroutineScope.launch(edtContext) {
            val fileEditorManager = FileEditorManager.getInstance(project)
            val selectedEditor = fileEditorManager.selectedEditor
            project.waitForSmartMode()
            refreshToolWindow(selectedEditor?.file, selectedEditor)
        }
    }

    /**
     * Order of steps: structure content first, then the Designer tab, then availability, and last
     * the designer panel content. A non-text editor, or one that is not an EditorEx, reaches the
     * panel as null.
     */
    protected open suspend fun refreshToolWindow(
        newFile: VirtualFile?,
        newFileEditor: FileEditor?
    ) {
        val toolWindowWrapper = getToolWindow(project) ?: return

        refreshStructureContent(toolWindowWrapper)


        val newEditor = (newFileEditor as? TextEditor)?.editor as? EditorEx

        initDesigner(toolWindowWrapper)



        applyAvailableAndShowIfNeeded(toolWindowWrapper.toolWindow, true)

        designerPanel?.updatePanelContent(newEditor) ?: return
    }


    /**
     * Records a selected Designer tab in toolWindowState before removing and disposing it, so
     * initDesigner can select it again later.
     */
    private fun deactivateDesigner(toolWindowWrapper: JpaToolWindowWrapper) {
        val contentManager = toolWindowWrapper.toolWindow.contentManager
        toolWindowWrapper.designerContent?.let {
            val selectedContent = contentManager.selectedContent
            if (selectedContent?.component is JpaDesignerPanel) {
                toolWindowState.isDesignerTabSelected = true
            }
            contentManager.removeContent(it.first, true)
        }

    }

    /**
     * Needs the read lock. Returns true only outside indexing and when ComponentVisibilityFilter
     * accepts the project.
     */
    @RequiresReadLock
    fun isToolWindowAvailable(): Boolean {
        val dumb = DumbService.isDumb(project)
        return dumb.not() && !ComponentVisibilityFilter.isNotAcceptable(project)
    }

    /**
     * The main window's Structure tab exists only in the unified layout, outside indexing and
     * while the window is available. Otherwise it is removed and disposed. The separate window is
     * updated afterwards in either case.
     */
    private suspend fun refreshStructureContent(toolWindowWrapper: JpaToolWindowWrapper) {


        val designerState = toolWindowStateManager.currentState
        val structureContent = toolWindowWrapper.structureContentUnified
        if (!DumbService.isDumb(project) && designerState.isStructureUnifiedToolWindow && isToolWindowAvailable()) {
            if (structureContent == null) {
                structurePanel?.let {
                    val contentManager = toolWindowWrapper.toolWindow.contentManager
                    createContent(contentManager, STRUCTURE_NAME, it)
                }

            }
        } else {
            if (structureContent != null) {
                toolWindowWrapper.toolWindow.contentManager
                    .removeContent(structureContent.first, true)
            }
        }
        updateStructureToolWindow(designerState)
    }


    /**
     * Mirrors refreshStructureContent for the separate window. Content is added only in the
     * separate layout, outside indexing and while available; otherwise it is removed and disposed.
     * Availability is checked inside a smart read action because isToolWindowAvailable needs the
     * read lock.
     */
    private suspend fun updateStructureToolWindow(designerState: JpaToolWindowState) {
        val structureToolWindow =
            ToolWindowManager.getInstance(project).getToolWindow(structureToolWindowId) ?: return

        val isToolWindowAvailable = smartReadAction(project) { isToolWindowAvailable() }

        val existStructureContent = structureToolWindow.getToolWindowContent<StructurePanel>()

        if (designerState.isStructureSeparateToolWindow && !DumbService.isDumb(project)
            && isToolWindowAvailable
        ) {

            // Content is already there, so nothing is added twice.
            if (existStructureContent != null) {
                return
            }

            structurePanel?.let {
                val structureContentManager = structureToolWindow.contentManager
                val content = structureContentManager.factory.createContent(
                    structurePanel,
                    null,
                    false
                )
                structureContentManager.addContent(content)
            }


        } else {
            if (existStructureContent != null) {
                structureToolWindow.contentManager
                    .removeContent(existStructureContent.first, true)
            }
        }
    }

    /**
     * Only sets the flag. The window opens on the next refresh that reaches
     * applyAvailableAndShowIfNeeded, and only if the structure window is registered.
     */
    fun showStructureToolWindow() {
        isShowStructureToolWindow = true
    }
}
