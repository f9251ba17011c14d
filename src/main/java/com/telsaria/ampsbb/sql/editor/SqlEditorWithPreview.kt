/*
 * Combines a text editor and a designer view into one TextEditor, stacked in a vertical splitter
 * whose lower pane stays hidden until updateModel first supplies a table model. Most editor
 * queries, state and navigation calls go to the wrapped text editor, while property listeners are
 * added to both parts. Both wrapped editors are registered as Disposer children of this wrapper,
 * so disposing it disposes them too. The companion helpers find an open instance either from an
 * action's data context or from a project and file.
 */
package com.telsaria.ampsbb.sql.editor

import com.telsaria.ampjpb.enp.AddDdlChangeActionGroup
import com.telsaria.ampjpb.enp.GenerateDiffDdlChangesAction
import com.telsaria.ampjpb.enp.GenerateInitDdlSchemaAction
import com.telsaria.ampjpb.enp.JpbEditorHeaderComponent
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.codeHighlighting.BackgroundEditorHighlighter
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.ui.JBSplitter
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.beans.PropertyChangeListener
import javax.swing.JComponent

class SqlEditorWithPreview(
    private val textEditor: TextEditor,
    private val designer: SqlDesignerEditor
) : UserDataHolderBase(), TextEditor {

    /**
     * Built once, on first access; the designer pane starts hidden so only the text editor shows
     * until updateModel runs.
     */
    private val splitter: JBSplitter by lazy {
        createSplitter().apply {
            firstComponent = textEditor.component
            secondComponent = designer.component
            secondComponent.isVisible = false
        }
    }

    private val toolbar: JComponent by lazy {
        JpbEditorHeaderComponent().apply {
            initActionGroup(DefaultActionGroup().apply {
                add(AddDdlChangeActionGroup())
                add(GenerateInitDdlSchemaAction())
                add(GenerateDiffDdlChangesAction())
            })
        }
    }

    /**
     * The toolbar is lazy too, so it is never created when hasUltimateSubscription() returns true
     * and it is not added.
     */
    private val myComponent: JComponent by lazy {
        JBUI.Panels.simplePanel().apply {
            if (!HProjectUtils.hasUltimateSubscription()) {
                addToTop(toolbar)
            }
            addToCenter(splitter)
        }
    }

    /**
     * dispose() can stay empty because the Disposer disposes these registered children when this
     * wrapper is disposed.
     */
    init {
        Disposer.register(this, textEditor)
        Disposer.register(this, designer)
    }

    override fun getComponent(): JComponent {
        return myComponent
    }

    override fun dispose() {}

    private fun createSplitter(): JBSplitter {
        // Vertical split: the text editor starts with 70% of the height, and the divider can move
        // only between 15% and 85%.
        return JBSplitter(true, 0.7f, 0.15f, 0.85f).apply {
            setDividerWidth(5)
            // The key is the class name, so every instance of this editor shares one saved divider
            // proportion.
            setSplitterProportionKey(splitterProportionKey)
        }
    }

    private val splitterProportionKey: String?
        get() = this::class.qualifiedName

    /**
     * Focus goes to the designer pane, not to the text editor, even while that pane is hidden.
     */
    override fun getPreferredFocusedComponent(): BorderLayoutPanel {
        return designer.preferredFocusedComponent
    }

    override fun getName(): String = "SQL Editor"

    override fun setState(state: FileEditorState) {
        textEditor.setState(state)
    }

    override fun isModified(): Boolean = textEditor.isModified

    override fun isValid(): Boolean = textEditor.isValid

    /**
     * The same listener is added to both parts so changes from either reach it; removal below
     * mirrors this.
     */
    override fun addPropertyChangeListener(listener: PropertyChangeListener) {
        textEditor.addPropertyChangeListener(listener)
        designer.addPropertyChangeListener(listener)
    }

    override fun removePropertyChangeListener(listener: PropertyChangeListener) {
        textEditor.removePropertyChangeListener(listener)
        designer.removePropertyChangeListener(listener)
    }

    override fun getCurrentLocation(): FileEditorLocation? = textEditor.currentLocation

    override fun getFile(): VirtualFile? = textEditor.file

    override fun getBackgroundHighlighter(): BackgroundEditorHighlighter? = textEditor.backgroundHighlighter

    /**
     * Queued with invokeLater, so the pane is shown and the designer updated only after this call
     * returns; every call shows the pane again.
     */
    fun updateModel(tableMode: ExecutionResultTableModel) {
        invokeLater {
            splitter.secondComponent.isVisible = true
            designer.updateModel(tableMode)
        }
    }

    override fun getEditor(): Editor {
        return textEditor.editor
    }

    override fun canNavigateTo(navigatable: Navigatable): Boolean {
        return textEditor.canNavigateTo(navigatable)
    }

    override fun navigateTo(navigatable: Navigatable) {
        textEditor.navigateTo(navigatable)
    }

    companion object {

        /**
         * Returns null when the context lacks an editor or project, when the document has no file,
         * or when the selected editor for that file is of another type.
         */
        fun getSelectedEditor(dataContext: DataContext): SqlEditorWithPreview? {
            val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return null
            val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return null
            val file = runReadAction { FileDocumentManager.getInstance().getFile(editor.document) } ?: return null
            return FileEditorManager.getInstance(project).getSelectedEditor(file) as? SqlEditorWithPreview
        }

        fun findOpenEditor(project: Project, virtualFile: VirtualFile): SqlEditorWithPreview? {
            // Returns the first matching editor among all editors open for the file, or null if
            // none is open.
            return FileEditorManagerEx.getInstanceEx(project).getEditors(virtualFile).filterIsInstance<SqlEditorWithPreview>().firstOrNull()
        }
    }

}
