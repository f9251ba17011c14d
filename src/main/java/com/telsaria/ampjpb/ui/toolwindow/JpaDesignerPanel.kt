/*
 * Shows a palette above an inspector in a vertical splitter for the active editor, and swaps in a
 * fallback "unsupported" panel when neither half has anything to show. updatePanelContent switches
 * to the EDT and checks that the tool window and selected file qualify. It then resolves the
 * editor's PSI file and fills each half from the first provider that offers a component, or from
 * the defaults. Registry flags can turn either half off. The rule tying it together is that an
 * empty splitter, with both halves null, means the unsupported panel is displayed.
 */
package com.telsaria.ampjpb.ui.toolwindow

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampintellij.ui.toolwindow.inspector.DesignerInspectorPanel
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.INSPECTOR_POPUP
import com.telsaria.ampintellij.ui.toolwindow.palette.DesignerPalettePanel
import com.telsaria.ampjpb.ui.toolwindow.inspector.JpaInspector
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaPalette
import com.telsaria.ampjpb.util.psiFile
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.ui.Splitter
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.NamedColorUtil
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class JpaDesignerPanel(val project: Project, isInitDesignerToolbar: Boolean) : SimpleToolWindowPanel(true, true) {

    private val fileEditorManager = FileEditorManager.getInstance(project)

    /**
     * Vertical split with the first (top) component getting 0.33 of the space; the first half
     * always holds the palette and the second the inspector, and isPaletteVisible and
     * isInspectorVisible read these slots directly.
     */
    val splitter = OnePixelSplitter(true, 0.33f)

    private val defaultPalette = JpaPalette(project)

    private val defaultInspector = JpaInspector(project)

    /**
     * Built once and reused, so isUnsupportedVisible can detect it by comparing the current
     * content against this exact instance.
     */
    internal val unsupportedPanel = createUnsupportedPanel()

    /**
     * Queried in list order by getPalette and getInspector; the first provider returning a
     * non-null panel wins.
     */
    private val designerPanelProviders: List<DesignerPanelProvider> =
        DesignerPanelProvider.getProviders(project)

    init {
        emptyText.setText("Designer unsupported for the file")
        splitter.firstComponent = defaultPalette
        splitter.secondComponent = defaultInspector
        // Gives the splitter a key under which it can store and restore its divider proportion.
        splitter.splitterProportionKey = "JpaDesignerPanel.SplitterProportionKey"

        setContent(splitter)

        if (isInitDesignerToolbar) {
            setToolbar(PluginToolWindowManager.getInstance(project).createToolbar(this))
        }
    }

    /**
     * ModalityState.any() lets the update run on the EDT even while a modal dialog is showing.
     */
    private fun getEdtContext(): CoroutineContext {
        return Dispatchers.EDT + ModalityState.any().asContextElement()
    }

    /**
     * A null editor or a failed availability check empties both halves, which then selects the
     * unsupported panel below.
     */
    suspend fun updatePanelContent(editor: EditorEx?) {
        withContext(getEdtContext()) {
            if (editor != null && isDesignerToolwindowAvailable()) {
                updateSplitterPanelComponents(editor)
            } else {
                splitter.clear()
            }

            // For example, a palette with no inspector keeps the splitter; both halves null shows
            // unsupportedPanel instead.
            setContent(if (splitter.isEmpty()) unsupportedPanel else splitter)
        }
    }

    internal suspend fun updateSplitterPanelComponents(editor: EditorEx) {
        try {
            // Without a PSI file there is nothing to design, so both halves are cleared and the
            // caller falls back to the unsupported panel.
            val psiFile = readAction { editor.psiFile } ?: run {
                splitter.clear()
                return
            }

            val palette: JComponent? = createPalette(editor, psiFile)
            splitter.firstComponent = palette

            // Without an inspector popup on the editor, drop the current inspector first.
            if (editor.getUserData(INSPECTOR_POPUP) == null) {
                splitter.secondComponent = null
            }

            // Each half is set independently, so a file can end up with only a palette or only an
            // inspector.
            val inspectorComponent: JComponent? = createInspector(editor, psiFile)
            splitter.secondComponent = inspectorComponent

        } catch (e: Exception) {
            splitter.clear()
            throw e
        }
    }

    internal fun Splitter.isEmpty(): Boolean {
        return firstComponent == null && secondComponent == null
    }

    internal fun Splitter.clear() {
        firstComponent = null
        secondComponent = null
    }

    /**
     * The smart read action waits until indexing is done before the candidate is chosen;
     * updateContent then runs on the caller's context, which is the EDT when called from
     * updatePanelContent.
     */
    private suspend fun createInspector(editor: EditorEx, psiFile: PsiFile): JComponent? {
        val inspectorPanel = smartReadAction(project) lambda@{
            val inspector = getInspector(editor)
            if (inspector != null && inspector.isContentAvailable(psiFile)) {
                return@lambda inspector
            } else {
                return@lambda null
            }
        }

        inspectorPanel?.updateContent(editor)
        return inspectorPanel?.component
    }

    private suspend fun createPalette(editor: EditorEx, psiFile: PsiFile): JComponent? {
        val palettePanel: DesignerPalettePanel? = smartReadAction(project) lambda@{
            val palette = getPalette(editor)
            if (palette != null && palette.isContentAvailable(psiFile)) {
                return@lambda palette
            } else {
                return@lambda null
            }
        }

        // Unlike the inspector, the palette is refreshed inside its own smart read action, because
        // its update also receives the PSI file.
        smartReadAction(project) {
            palettePanel?.updateContent(editor, psiFile)
        }

        return palettePanel?.component
    }

    /**
     * A single resizable row with the message vertically centred, inset by the segmented-button
     * gap and drawn in the inactive text colour.
     */
    private fun createUnsupportedPanel(): JComponent {
        return panel {
            row {
                text(ToolWindowResourceBundle.message("designer.unsupported.file.text"))
                    .align(AlignY.CENTER)
                    .customize(UnscaledGaps(left = IntelliJSpacingConfiguration().segmentedButtonHorizontalGap))
                    .apply {
                        component.foreground = NamedColorUtil.getInactiveTextColor()
                    }
            }.resizableRow()
        }
    }

    val isPaletteVisible: Boolean
        get() = splitter.firstComponent != null
    val isInspectorVisible: Boolean
        get() = splitter.secondComponent != null

    val isUnsupportedVisible: Boolean
        get() = content == unsupportedPanel

    /**
     * Returns null only when the registry flag is off; otherwise it returns a provider's palette
     * or defaultPalette. Whether it is shown is then decided by isContentAvailable in
     * createPalette.
     */
    fun getPalette(editor: Editor): DesignerPalettePanel? {

        if (!Registry.`is`("amplicode.registry.key.enable.palette.tool.window")) return null;

        var panel: DesignerPalettePanel? = null

        for (provider in designerPanelProviders) {
            var pnl: DesignerPalettePanel? = provider.getPalette(editor)

            if (pnl != null) {
                panel = pnl
                break
            }
        }

        if (panel == null) {
            panel = defaultPalette
        }

        return panel
    }

    /**
     * Same lookup as getPalette: null only when the inspector registry flag is off, otherwise the
     * first provider's inspector or defaultInspector.
     */
    fun getInspector(editor: Editor): DesignerInspectorPanel? {

        if (!Registry.`is`("amplicode.registry.key.enable.inspector.tool.window")) return null;

        var panel: DesignerInspectorPanel? = null

        for (provider in designerPanelProviders) {

            var pnl: DesignerInspectorPanel? = provider.getInspector(editor)
            if (pnl != null) {
                panel = pnl
                break
            }
        }

        if (panel == null) {
            panel = defaultInspector
        }

        return panel
    }

    /**
     * Each check returns false as soon as it fails: tool window unavailable, no selected file,
     * file missing or not writable, or the selected editor not a text editor.
     */
    internal suspend fun isDesignerToolwindowAvailable(): Boolean {
        return smartReadAction(project) {
            val toolWindowManager: PluginToolWindowManager =
                PluginToolWindowManager.getInstance(project)

            if (!toolWindowManager.isToolWindowAvailable()) {
                return@smartReadAction false
            }

            val selectedFiles: Array<VirtualFile> = fileEditorManager.selectedFiles

            if (selectedFiles.isEmpty()) {
                return@smartReadAction false
            }

            // Only the first selected file is checked, even when several editors are selected.
            val virtualFile = selectedFiles[0]

            val file = if (virtualFile != null && virtualFile.isValid)
                PsiManager.getInstance(project).findFile(virtualFile) else null

            if (file == null || !file.isNavigationElementWritable()) {
                return@smartReadAction false
            }

            val selectedEditor: Editor? =
                (fileEditorManager.selectedEditor as? TextEditor)?.editor

            if (selectedEditor == null) {
                return@smartReadAction false
            }

            true
        }
    }

    companion object {
        @JvmStatic
        fun isInspectorInvisible(project: Project): Boolean {
            val contentManager = PluginToolWindowManager.getToolWindow(project) ?: return true

            val toolWindow = contentManager.toolWindow

            if (!toolWindow.isVisible()) return true;

            val selectedContent = toolWindow.contentManager.selectedContent

            val panel = selectedContent?.component as? JpaDesignerPanel ?: return true;

            if (!panel.isInspectorVisible) {
                return true
            }

            return false
        }
    }
}
