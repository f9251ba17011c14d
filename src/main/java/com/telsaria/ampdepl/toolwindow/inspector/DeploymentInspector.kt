/*
 * A project-level tool window panel shows the properties of whatever model the registered
 * resolvers build for the selected editor. Three triggers feed update: caret moves in any editor,
 * calls on the updater topic, and PSI changes passed on by the tree-change adapter for the file in
 * the selected editor. Each update resolves the model in a background read action in smart mode,
 * merges pending requests for the same file, and applies the result on the UI thread. A new model
 * that matches the shown one by file, class and whitespace-insensitive source text is dropped, so
 * the table is not replaced.
 */
package com.telsaria.ampdepl.toolwindow.inspector

import com.telsaria.ampdepl.toolwindow.DeploymentDesignerManager
import com.telsaria.ampdepl.toolwindow.DeploymentToolWindowPsiTreeChangeAdapter
import com.telsaria.ampintellij.ParentDisposable
import com.telsaria.ampintellij.ui.toolwindow.inspector.DesignerInspectorPanel
import com.telsaria.ampintellij.ui.toolwindow.inspector.InfoPanel
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.intellij.diff.comparison.ComparisonPolicy
import com.intellij.diff.comparison.ComparisonUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.AppExecutorUtil
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import one.util.streamex.StreamEx

@Service(Service.Level.PROJECT)
internal class DeploymentInspector(
    private val project: Project
) : SimpleToolWindowPanel(true, true), DesignerInspectorPanel, Disposable, DeploymentInspectorUpdater {

    companion object {
        fun getInstance(project: Project): DeploymentInspector = project.service<DeploymentInspector>()
    }

    private val propertiesTable: DeploymentPropertiesTable = DeploymentPropertiesTable(project)
    private val mainPanel = JPanel(BorderLayout())
    private val infoPanel = InfoPanel()
    /**
     * Text of the element behind the last applied model. While it is null, modelSourceUnchanged is
     * false, so the next model always replaces the table.
     */
    @Volatile
    private var activatedModelSource: String? = null

    init {
        add(mainPanel, BorderLayout.CENTER)
        mainPanel.add(infoPanel, BorderLayout.NORTH)
        mainPanel.add(propertiesTable, BorderLayout.CENTER)
        // The multicaster reports caret moves from every editor in the application, so update has
        // to reject editors of other projects. The listener is removed when the given disposable
        // is disposed.
        EditorFactory.getInstance().eventMulticaster.addCaretListener(DeploymentInspectorCaretListener(), ParentDisposable.getInstance(project))
        DeploymentInspectorUpdater.subscribe(project, this)
        DeploymentToolWindowPsiTreeChangeAdapter(project, this, "DeploymentInspectorUpdateQueue", 500, "ampdepl.inspector.update") { psiFile ->
            onPsiFileChanged(psiFile)
        }
    }

    /**
     * Null editors and editors belonging to another project are ignored.
     */
    override fun updateContent(editor: EditorEx?) {
        if (editor != null && editor.project == project) {
            update(editor)
        }
    }

    /**
     * Called through the updater topic. Nothing happens when the selected editor is missing or is
     * not an EditorImpl.
     */
    override fun update() {
        val editor = FileEditorManager.getInstance(project).selectedTextEditor as? EditorImpl ?: return
        update(editor)
    }

    fun update(editor: EditorEx) {
        if (editor.virtualFile == null || editor.project != project) {
            return
        }
        // runCatching turns a failing resolver into a null model, which hides the info panel and
        // clears the table. coalesceBy cancels a pending run that has the same keys, so a burst of
        // caret moves resolves only the latest one. ModalityState.any lets the result apply even
        // while a modal dialog is open.
        ReadAction.nonBlocking<DeploymentInspectorModel?> { kotlin.runCatching { resolveModel(editor) }.getOrNull() }
                .finishOnUiThread(ModalityState.any()) { setModel(it) }
                .inSmartMode(project)
                .coalesceBy(this, editor.virtualFile, project)
                .submit(AppExecutorUtil.getAppExecutorService())
    }

    /**
     * Returns null for a disposed project, dumb mode, a missing or invalid file, or a file without
     * PSI.
     */
    private fun resolveModel(editor: EditorEx): DeploymentInspectorModel? {
        if (project.isDisposed || DumbService.isDumb(project)) {
            return null
        }
        val virtualFile = editor.virtualFile
        if (virtualFile == null || !virtualFile.isValid) {
            return null
        }
        val psiFile = PsiManager.getInstance(project).findFile(virtualFile)
        if (psiFile == null) {
            return null
        }
        return resolveModel(psiFile, editor)
    }

    /**
     * The first resolver, in extension order, that is available and returns a non-null model wins.
     * Unlike the availability checks, this does not filter resolvers by designer key.
     */
    private fun resolveModel(psiFile: PsiFile, editor: Editor): DeploymentInspectorModel? {
        val modelResolvers = DeploymentInspectorModelResolver.EP_NAME.getExtensions(project)
        return modelResolvers
                .filter { modelResolver -> modelResolver.isInspectorAvailable(psiFile, editor) }
                .firstNotNullOfOrNull { modelResolver -> modelResolver.resolveModel(psiFile, editor) }
    }

    /**
     * Visibility of the info panel follows every result, even a skipped one.
     */
    private fun setModel(model: InspectorModel?) {
        infoPanel.isVisible = model != null
        if (shouldSkipModelUpdate(model)) {
            return
        }
        activatedModelSource = model?.sourceString
        propertiesTable.model = model
        infoPanel.updateSelectedModel(model)
    }

    /**
     * Example: the caret moves inside the same element, and the new model has the same class, the
     * same file and the same text apart from spacing, so the update is skipped. An expired model,
     * or one that needs an update, is always replaced. A null model is never skipped, because
     * modelSourceUnchanged needs both texts to be non-null.
     */
    private fun shouldSkipModelUpdate(model: InspectorModel?): Boolean {
        val currentModel = propertiesTable.model
        return currentModel is DeploymentInspectorModel
                && !currentModel.isExpired()
                && !currentModel.isUpdateRequired()
                && currentModel.psiFile == model?.psiFile
                && currentModel.javaClass == model?.javaClass
                && modelSourceUnchanged(model)
    }

    /**
     * Under IGNORE_WHITESPACES, "a = 1" and "a=1" compare as equal.
     */
    private fun modelSourceUnchanged(model: InspectorModel?): Boolean {
        val newModelSource = model?.sourceString
        return activatedModelSource != null
                && newModelSource != null
                && ComparisonUtil.isEquals(activatedModelSource, newModelSource, ComparisonPolicy.IGNORE_WHITESPACES)
    }

    override fun isContentAvailable(file: PsiFile) = isAvailableToolWindowByFile(file)

    /**
     * A resolver with a null designer key always passes. Otherwise the designer manager decides.
     */
    private fun isAvailableToolWindowByDesigner(designerKey: String?): Boolean {
        return designerKey == null || DeploymentDesignerManager.getInstance().isInspectorAvailable(designerKey)
    }

    private fun isInspectorAvailable(editor: EditorEx): Boolean {
        val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)
        return isAvailableToolWindowByFile(psiFile, editor)
    }

    /**
     * Resolvers whose designer has the inspector switched off are dropped before the check.
     */
    private fun isAvailableToolWindowByFile(file: PsiFile): Boolean {
        val modelResolvers = DeploymentInspectorModelResolver.EP_NAME
                .getExtensions(project)
                .filter { isAvailableToolWindowByDesigner(it.getDesignerKey()) }
        return isAvailableToolWindow(file, modelResolvers)
    }

    /**
     * Returns false when no resolvers are left or no text editor is selected. The first selected
     * TextEditor is checked, which need not be the one showing the file.
     */
    private fun isAvailableToolWindow(file: PsiFile, modelResolvers: List<DeploymentInspectorModelResolver>): Boolean {
        if (modelResolvers.isEmpty()) {
            return false
        }
        val editor = StreamEx.of(*FileEditorManager.getInstance(file.project).selectedEditors)
                .select(TextEditor::class.java)
                .map { it.editor }
                .findFirst()
                .orElse(null)
                ?: return false
        return modelResolvers.any { it.isInspectorAvailable(file, editor) }
    }

    /**
     * Applies the same designer filter as the overload above, but tests the given editor instead
     * of looking one up.
     */
    private fun isAvailableToolWindowByFile(file: PsiFile?, editor: Editor): Boolean {
        if (file == null) {
            return false
        }
        val modelResolvers = DeploymentInspectorModelResolver.EP_NAME
            .getExtensions(project)
            .filter { isAvailableToolWindowByDesigner(it.getDesignerKey()) }
        return modelResolvers.any { resolver -> resolver.isInspectorAvailable(file, editor) }
    }

    /**
     * Skips the designer filter, so a file can count as available even when its designer has the
     * inspector switched off.
     */
    override fun isAvailableToolWindowOnlyByFile(file: PsiFile): Boolean {
        val modelResolvers = DeploymentInspectorModelResolver.EP_NAME.getExtensions(project)
        return isAvailableToolWindow(file, modelResolvers)
    }

    override fun getFocusComponent(): JComponent {
        return propertiesTable.getFocusComponent()
    }

    override fun getComponent(): DeploymentInspector {
        return this
    }

    override fun dispose() {}

    /**
     * Fires for caret moves in any editor. The project check happens inside update.
     */
    inner class DeploymentInspectorCaretListener : CaretListener {
        override fun caretPositionChanged(event: CaretEvent) {
            val editor = event.editor as EditorImpl
            update(editor)
        }
    }

    /**
     * Only a change to the file shown in the selected editor triggers an update. Changes to other
     * files are ignored.
     */
    private fun onPsiFileChanged(changedFile: PsiFile) {
        val selectedEditor = FileEditorManager.getInstance(project).selectedTextEditor as? EditorImpl ?: return
        val selectedVf = selectedEditor.virtualFile
        if (selectedVf == changedFile.virtualFile) {
            update(selectedEditor)
        }
    }

}

/**
 * Null when the element is missing, invalid or not physical. Two such models then compare as
 * having the same file.
 */
internal val InspectorModel.psiFile: PsiFile? get() {
    val psiElement = psiElement
    psiElement ?: return null
    return if (psiElement.isValid && psiElement.isPhysical)
        psiElement.containingFile
    else
        null
}

/**
 * Full text of the model's element, used for the whitespace-insensitive comparison that avoids
 * redundant updates.
 */
internal val InspectorModel.sourceString: String? get() {
    val psiElement = psiElement
    psiElement ?: return null
    return psiElement.text
}
