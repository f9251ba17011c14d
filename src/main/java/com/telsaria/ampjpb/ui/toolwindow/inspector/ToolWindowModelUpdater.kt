/*
 * Keeps the JPA tool window's inspector and palette in step with the text editor that is currently
 * selected. PSI changes in the selected file feed two merging queues that run on the UI thread
 * after 500 ms (inspector) or 1000 ms (palette) of quiet, while an inspector value edit starts a
 * refresh at once. Inspector refreshes go through ToolwindowUpdateTask, which computes a model in
 * a non-blocking background action in smart mode and hands it to the inspector on the UI thread.
 * Liquibase changelogs get a tag-based model; other files try a per-file resolver, then registered
 * providers. Queues and subscriptions use this project service as their parent disposable.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.telsaria.ampintellij.ui.ptable.RelatedToPsiElement
import com.telsaria.ampintellij.ui.toolwindow.inspector.InspectorItemListener
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.backend.util.JpbXmlUtil
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reporting.AmplicodeErrorReporterUtils.isCannotCreateClassPluginException
import com.telsaria.ampjpb.reporting.AmplicodeErrorReporterUtils.isClassCastForTheSameClasses
import com.telsaria.ampjpb.ui.toolwindow.JpaDesignerPanel
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaPalette
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowStateManager
import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
class ToolWindowModelUpdater(val project: Project) : Disposable {

    /**
     * Arguments are name, merge window in ms, active, no modality component, parent disposable, no
     * activation component, and run on the UI thread; queued updates with the same identity within
     * the window collapse into one.
     */
    private val inspectorMergingUpdateQueue = MergingUpdateQueue(
        "JpaInspectorUpdateQueue",
        500,
        true,
        null,
        this,
        null,
        true
    )
    /**
     * Same setup as the inspector queue but with a longer 1000 ms window, so palette rebuilds
     * happen less often than inspector refreshes.
     */
    private val paletteMergingUpdateQueue = MergingUpdateQueue(
        "JpaDesignerUpdateQueue",
        1000,
        true,
        null,
        this,
        null,
        true
    )

    /**
     * The two PSI listeners and the message bus connection register with this service as parent,
     * so they are removed when the service is disposed.
     */
    init {
        setUpInspectorUpdateOnPsiChange()
        setUpInspectorUpdateOnInspectorValueChange()
        setUpPaletteUpdateOnPsiChange()
    }

    private fun setUpPaletteUpdateOnPsiChange() {
        PsiManager.getInstance(project).addPsiTreeChangeListener(
            MergingUpdateQueuePsiChangeListener(
                "jpa.designer.update",
                paletteMergingUpdateQueue
            ) { changeFile ->
                val selectedEditor = getSelectedEditor() ?: return@MergingUpdateQueuePsiChangeListener
                val selectedVf = selectedEditor.virtualFile
                // Changes in files other than the one shown in the selected editor are ignored, so
                // background edits elsewhere do not rebuild the palette.
                if (selectedVf == changeFile.virtualFile) {
                    updatePalette(selectedEditor, delayUpdate = true, forceUpdate = false)
                    // Besides the palette, this may swap the unsupported-file panel for the
                    // designer once the edited Java or Kotlin file starts yielding a model.
                    updateToolwindowIfNeed(selectedEditor)
                }
            },
            this
        )
    }

    private fun setUpInspectorUpdateOnPsiChange() {
        PsiManager.getInstance(project).addPsiTreeChangeListener(
            MergingUpdateQueuePsiChangeListener(
                "jpa.inspector.update",
                inspectorMergingUpdateQueue
            ) { changeFile ->
                val selectedEditor = getSelectedEditor() ?: return@MergingUpdateQueuePsiChangeListener
                // Goes through the merging queue rather than running directly, so a burst of
                // typing yields a single inspector refresh.
                if (selectedEditor.virtualFile == changeFile.virtualFile) {
                    scheduleInspectorUpdate(selectedEditor, false)
                }
            },
            this
        )
    }

    private fun setUpInspectorUpdateOnInspectorValueChange() {
        project.messageBus
            .connect(this)
            .subscribe(
                InspectorItemListener.TOPIC,
                object : InspectorItemListener {
                    override fun onSetValue(item: InspectorModelItem<*, *>) {
                        val editor = getSelectedEditor() ?: return
                        // Runs without the queue delay so the inspector reflects a value edit
                        // immediately; preselection is off so the current selection is not moved
                        // to the caret.
                        runInspectorUpdateTask(editor, false)
                    }
                }
            )
    }

    private fun getSelectedEditor(): EditorImpl? {
        // Null when the focused editor is not a text editor of the platform's EditorImpl type,
        // which makes every caller skip its update.
        return FileEditorManager.getInstance(project).selectedTextEditor as? EditorImpl
    }

    /**
     * JvmOverloads generates the shorter overloads for Java callers; with no editor given, the
     * selected one is used, and with none selected nothing is queued.
     */
    @JvmOverloads
    fun scheduleInspectorUpdate(
        editor: EditorEx? = null,
        preselectItem: Boolean = false
    ) {
        val ed = editor ?: getSelectedEditor() ?: return
        // The constant identity makes each new request replace a pending one, so only the latest
        // editor and preselect flag survive the merge window.
        val update = Update.create(INSPECTOR_UPDATE_IDENTITY) {
            runInspectorUpdateTask(ed, preselectItem)
        }
        inspectorMergingUpdateQueue.queue(update)
    }

    private fun runInspectorUpdateTask(
        editor: EditorEx,
        preselectItem: Boolean
    ) {
        ToolwindowUpdateTask(editor, preselectItem).runUpdate()
    }

    private fun preselectItem(inspector: JpaInspector, editor: EditorEx) {
        val elementAtCaret = getElementAtCaret(editor) ?: return
        // The predicate matches only items that implement RelatedToPsiElement and report a
        // relation to the PSI element under the caret.
        inspector.selectItem { item -> (item as? RelatedToPsiElement)?.isRelatedToPsiElement(elementAtCaret) == true }
    }

    private fun getElementAtCaret(editor: Editor): PsiElement? {
        val project = editor.project ?: return null
        return PsiDocumentManager.getInstance(project).getPsiFile(editor.document)
            ?.let { PsiUtilCore.getElementAtOffset(it, editor.caretModel.primaryCaret.offset) }
    }

    fun updatePalette(editor: EditorImpl, delayUpdate: Boolean = false, forceUpdate: Boolean = false) {
        if (project.isDisposed || DumbService.isDumb(project)) {
            return
        }
        val toolWindow = PluginToolWindowManager.getToolWindow(project)
            ?: return
        val jpaToolWindow = toolWindow.toolWindow
        // The palette is rebuilt only when the tool window is shown and its selected content is a
        // designer panel with the palette visible.
        val isPaletteVisible = jpaToolWindow.isVisible
                && (jpaToolWindow.contentManager.selectedContent?.component as? JpaDesignerPanel)?.isPaletteVisible == true
        if (!isPaletteVisible) {
            return
        }
        val currentToolWindow = PluginToolWindowManager.getToolWindow(project)
        val designerPanel = currentToolWindow?.designerPanel
        // The palette is looked up for this editor and ignored unless it is a JpaPalette.
        val palette = designerPanel?.getPalette(editor) as? JpaPalette
        palette?.updateSearchComponents(editor, delayUpdate, forceUpdate)
    }

    private fun getInspectorModel(editor: EditorEx): InspectorModel? {
        if (project.isDisposed || DumbService.isDumb(project)) {
            return null
        }
        val toolWindow = PluginToolWindowManager.getToolWindow(project)
            ?: return null
        val jpaToolWindow = toolWindow.toolWindow
        val selectedContent = jpaToolWindow.contentManager.selectedContent
        val jpaDesignerPanel = selectedContent?.component as? JpaDesignerPanel
        val isInspectorVisible = jpaToolWindow.isVisible && jpaDesignerPanel?.isInspectorVisible == true
        val isUnsupportedPanelVisible = jpaDesignerPanel?.isUnsupportedVisible ?: false
        // isForceUpdateInspector bypasses the visibility gate; otherwise a model is computed only
        // when the inspector or the unsupported-file panel is showing.
        if (!isForceUpdateInspector && !isInspectorVisible && !isUnsupportedPanelVisible) {
            return null
        }
        val file = editor.virtualFile ?: return null
        if (!file.isValid) {
            return null
        }
        val psiFile = PsiManager.getInstance(project).findFile(file) ?: return null
        val isInspectorAvailable = JpaToolWindowStateManager.getInstance().currentState
            .isInspectorAvailable(psiFile)
        // When the tool window is unavailable but the state manager says this file supports the
        // inspector, no model is produced.
        if (!jpaToolWindow.isAvailable && isInspectorAvailable) {
            return null
        }
        val inspectorModel = getInspectorModel(psiFile, editor)
        // Precedence groups this as (no model and unsupported panel hidden) or (model and
        // unsupported panel shown); for example, a model found while the unsupported panel is
        // showing triggers a refresh so the designer panel can replace it.
        if (inspectorModel == null && !isUnsupportedPanelVisible || (inspectorModel != null && isUnsupportedPanelVisible)) {
            //панель неподдерживаемого файла не соответствует наличию модели, обновляем окно
            PluginToolWindowManager.getInstance(project)
                .refreshToolWindow()
        }
        return inspectorModel
    }

    private fun updateToolwindowIfNeed(editor: EditorEx) {
        val designerPanel = getDesignerPanel() ?: return
        // Only acts while the unsupported-file panel is showing; otherwise the regular inspector
        // path already covers the file.
        if (!designerPanel.isUnsupportedVisible) {
            return
        }
        // Read up front to serve as the coalescing key below, and to skip the work when the editor
        // has no file.
        val virtualFile = editor.virtualFile ?: return

        nonBlocking {
            val file = editor.virtualFile
                ?: return@nonBlocking false
            val language = (file.fileType as? LanguageFileType)?.language?.let {
                SourceLanguage.from(it)
            }
            // Only Java and Kotlin are checked here; Liquibase changelogs are handled by the other
            // lookup path.
            if (language != SourceLanguage.JAVA && language != SourceLanguage.KOTLIN) {
                return@nonBlocking false
            }
            val psiFile = PsiManager.getInstance(project).findFile(file)
                ?: return@nonBlocking false
            // The model itself is discarded; only whether one exists decides if the window is
            // refreshed.
            return@nonBlocking getJavaKtInspectorModels(psiFile, editor) != null
        }
            .finishOnUiThread(ModalityState.any()) { modelAvailable ->
                if (modelAvailable) {
                    PluginToolWindowManager.getInstance(project)
                        .refreshToolWindow()
                }
            }
            .inSmartMode(project)
            .coalesceBy(this::class.java, virtualFile, project)
            .submit(AppExecutorUtil.getAppExecutorService())
    }

    private fun getDesignerPanel(): JpaDesignerPanel? {
        if (project.isDisposed || DumbService.isDumb(project)) {
            return null
        }
        val toolWindow = PluginToolWindowManager.getToolWindow(project)
            ?: return null
        val jpaToolWindow = toolWindow.toolWindow
        // Returns null unless the tool window is both visible and available.
        if (!jpaToolWindow.isVisible || !jpaToolWindow.isAvailable) {
            return null
        }
        return jpaToolWindow.contentManager.selectedContent?.component as? JpaDesignerPanel
    }

    private fun getInspectorModel(psiFile: PsiFile, editor: EditorEx): InspectorModel? {
        // Changelog files get a model for the XML tag found via the editor; when no tag is found
        // there is no model.
        return if (LiquibaseConstant.isLiquibaseChangeLog(psiFile)) {
            val tag = JpbXmlUtil.findTag(editor, psiFile) ?: return null
            LiquibaseXmlTagInspectorModel(tag)
        } else {
            getJavaKtInspectorModels(psiFile, editor)
        }
    }

    private fun getJavaKtInspectorModels(
        psiFile: PsiFile,
        editor: EditorEx
    ): InspectorModel? {
        val modelResolver = InspectorModelResolver.getInstance(psiFile)
        try {
            // A resolver result wins; a missing resolver or a null result falls through to the
            // extension providers.
            modelResolver?.resolveModel(psiFile, editor)?.let { return it }
        } catch (e: NoClassDefFoundError) {
            // Rethrown with the element at the caret, the file's language and first class name,
            // and the resolver class, to make the linkage error traceable.
            val element = PsiUtilCore.getElementAtOffset(psiFile, editor.caretModel.offset)
            throw RuntimeException(
                "NoClassDefFoundError. Selected element: ${element.javaClass}  \"${element.text}\" , " +
                        "element language: ${element.language}, file: ${psiFile.javaClass} ${psiFile.name} ${psiFile.language} , " +
                        "className: ${psiFile.firstClass?.name}, " +
                        "foundResolver: ${modelResolver?.javaClass}",
                e
            )
        }

        // Providers are asked in extension order and the first non-null model wins; the sequence
        // stops asking once one is found.
        return InspectorModelProvider.EP_NAME.getExtensions(project)
            .asSequence()
            .mapNotNull { provider -> provider.resolveModel(psiFile, editor) }
            .firstOrNull()
    }

    /**
     * Nothing to release directly; the queues, PSI listeners and message bus connection are
     * children of this service.
     */
    override fun dispose() {
    }

    /**
     * When set, getInspectorModel computes a model even if neither the inspector nor the
     * unsupported-file panel is visible.
     */
    var isForceUpdateInspector: Boolean = false

    inner class ToolwindowUpdateTask(
        private val editor: EditorEx,
        private val preselectItem: Boolean,
    ) {
        /**
         * Recorded when the task is created so later error reports describe the caret position
         * that started the update, even if the caret moves during the background work.
         */
        private val caretOffsetBeforeUpdate: Int = editor.caretModel.offset

        fun runUpdate() {
            // The file is required only as a coalescing key; without it the update is skipped.
            val virtualFile = editor.virtualFile
                ?: return
            nonBlocking {
                computeInspectorAndModel()
            }.finishOnUiThread(ModalityState.any()) { result ->
                if (result != null) {
                    val (inspector, model) = result
                    inspector.setModel(model)
                    if (preselectItem) {
                        preselectItem(inspector, editor)
                    }
                }
            }.inSmartMode(project)
                .coalesceBy(this::class.java, virtualFile, project)
                .submit(AppExecutorUtil.getAppExecutorService())
                .onError { }
        }

        fun computeInspectorAndModel(): Pair<JpaInspector, InspectorModel?>? {
            // Looked up before the model so no model is computed when there is no JpaInspector to
            // show it.
            val inspector = PluginToolWindowManager.getInstance(project).getInspector(editor) as? JpaInspector
                ?: return null
            // A failure goes to onGetModelFailure, which may rethrow; if it returns, the model is
            // null.
            val inspectorModel = runCatching {
                getInspectorModel(editor)
            }.onFailure { onGetModelFailure(it) }
                .getOrNull()
            return inspector to inspectorModel
        }

        private fun onGetModelFailure(it: Throwable) {
            if (!isCannotCreateClassPluginException(it) || !isClassCastForTheSameClasses(it)) {
                throw it
            }

            // Cancellation is only logged at debug level with the starting caret offset and yields
            // a null model.
            if (it is ProcessCanceledException) {
                logger<ToolwindowUpdateTask>().debug("Cancelled update at $caretOffsetBeforeUpdate")
                return
            }

            // Without a PSI file for the document the original error is rethrown unchanged.
            val psiFile = PsiDocumentManager.getInstance(project)
                .getPsiFile(editor.document)
                ?: throw it

            // Uses the offset saved at task creation, not the current caret, to name the element
            // that was selected when the update began.
            val element = PsiUtilCore.getElementAtOffset(psiFile, caretOffsetBeforeUpdate)
            throw RuntimeException(
                "Can't resolve InspectorModelResolver. Selected element: ${element.javaClass}  \"${element.text}\" , " +
                        "element language: ${element.language}, file: ${psiFile.javaClass} ${psiFile.name} ${psiFile.language} , " +
                        "className: ${psiFile.firstClass?.name}", it
            )
        }
    }

    companion object {
        /**
         * Shared identity for every queued inspector update, so they all merge into one.
         */
        private const val INSPECTOR_UPDATE_IDENTITY = "jpa.inspector.update"

        @JvmStatic
        fun getInstance(project: Project): ToolWindowModelUpdater {
            // One instance per project, created by the platform service container on first
            // request.
            return project.service<ToolWindowModelUpdater>()
        }
    }
}
