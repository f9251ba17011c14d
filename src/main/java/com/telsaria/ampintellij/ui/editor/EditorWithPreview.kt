/*
 * A file editor that shows an IntelliJ text editor and a subclass-supplied preview component side
 * by side in a splitter, with a toolbar of toggle actions above it that switches between
 * editor-only, preview-only and combined layouts. The preview, toolbar, splitter and outer panel
 * are each built lazily on first use, so the preview may be created before getComponent is called.
 * Most FileEditor calls are forwarded to the wrapped text editor. The chosen layout lives in
 * myLayout and is saved and restored through MyState, together with the text editor's own state.
 */
package com.telsaria.ampintellij.ui.editor

import com.intellij.codeHighlighting.BackgroundEditorHighlighter
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.fileEditor.NavigatableFileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.ui.OnePixelSplitter
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.beans.PropertyChangeListener
import java.util.Objects
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

abstract class EditorWithPreview(val textEditor: TextEditor) : UserDataHolderBase(),
    FileEditor,
    NavigatableFileEditor {

    /**
     * Current layout. It changes only through selectLayout, and only when doSelectLayout accepts
     * the new value. The toggle actions, focus choice and getState all read it.
     */
    protected var myLayout: LayoutType
    abstract fun createPreviewComponent(): JComponent

    /**
     * createPreviewComponent runs at most once, on first access. That access may come from
     * selectLayout or addPropertyChangeListener, not only from building the panel.
     */
    protected val previewComponent: JComponent by lazy { createPreviewComponent() }
    protected val toolbar: EditorWithPreviewToolbar by lazy { createToolbar() }
    protected val splitter by lazy { createSplitter() }

    /**
     * Fills both sides of the splitter on first access and puts the toolbar above it. Touching the
     * toolbar here also forces the splitter to exist, since the toolbar targets it.
     */
    private val myComponent by lazy {
        splitter.firstComponent = textEditor.component
        splitter.secondComponent = previewComponent
        JBUI.Panels.simplePanel(splitter)
            .addToTop(toolbar)
    }

    init {
        myLayout = DefaultLayoutType.EDITOR_AND_PREVIEW
        // The text editor becomes a Disposer child of this editor, so it is disposed along with it
        // even though dispose() itself is empty.
        Disposer.register(this, textEditor)
    }

    override fun dispose() {
    }

    /**
     * Each layout in the list becomes one toggle button, in list order.
     */
    open inner class EditorWithPreviewToolbar(layouts: List<LayoutType> =
                                                 listOf(
                                                     DefaultLayoutType.EDITOR,
                                                     DefaultLayoutType.EDITOR_AND_PREVIEW,
                                                     DefaultLayoutType.PREVIEW)
    ) : JPanel(BorderLayout()), Disposable {
        protected val myRightToolbar: ActionToolbar

        init {
            val group: ActionGroup = DefaultActionGroup(
                *layouts.map(::ChangeViewModeAction)
                    .toTypedArray()
            )
            // The toolbar is horizontal. Targeting the splitter makes the actions take their data
            // context from it.
            myRightToolbar = ActionManager.getInstance().createActionToolbar("TextEditorWithPreview", group, true)
            myRightToolbar.setTargetComponent(splitter)
            add(myRightToolbar.component, BorderLayout.EAST)
        }

        fun refresh() {
            // Re-queries isSelected on every toggle so the pressed button matches myLayout right
            // away.
            myRightToolbar.updateActionsImmediately()
        }

        override fun dispose() {
        }

        private inner class ChangeViewModeAction(private val layout: LayoutType) : ToggleAction(
            getLayoutName(layout), getLayoutName(layout), layout.icon),
            DumbAware {
            override fun isSelected(e: AnActionEvent): Boolean {
                return myLayout == layout
            }

            /**
             * Only a press that turns a toggle on does anything. Clicking the already selected
             * button passes false and leaves the layout unchanged, so one layout always stays
             * selected.
             */
            override fun setSelected(e: AnActionEvent, state: Boolean) {
                if (state) {
                    selectLayout(layout)
                    this@EditorWithPreviewToolbar.refresh()
                }
            }

            /**
             * isSelected reads myLayout, which the UI thread changes, so updates run on the EDT.
             */
            override fun getActionUpdateThread(): ActionUpdateThread {
                return ActionUpdateThread.EDT
            }
        }
    }

    private fun createToolbar(): EditorWithPreviewToolbar {
        return EditorWithPreviewToolbar()
    }

    protected fun createSplitter(): OnePixelSplitter {
        // false gives a horizontal, side-by-side split starting at 0.5, and the divider is kept
        // between 0.15 and 0.85.
        val splitter = OnePixelSplitter(false, 0.5f, 0.15f, 0.85f)
        splitter.splitterProportionKey = getSplitterProportionKey()
        return splitter
    }

    protected open fun getSplitterProportionKey(): String? {
        // Each subclass keeps its own saved proportion. The key is null for a class with no
        // qualified name.
        return this::class.qualifiedName
    }

    override fun getComponent(): JComponent {
        return myComponent
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        // Uses identity comparison. A custom LayoutType from a subclass falls through and yields
        // null focus.
        return if (myLayout === DefaultLayoutType.EDITOR_AND_PREVIEW || myLayout === DefaultLayoutType.EDITOR) {
            textEditor.preferredFocusedComponent
        } else if (myLayout === DefaultLayoutType.PREVIEW) {
            previewComponent
        } else {
            null
        }
    }

    override fun setState(state: FileEditorState) {
        // A state of any other type is ignored entirely.
        if (state is MyState) {
            this.textEditor.setState(state.myFirstState)
            // A missing or unknown layout id falls back to the combined view.
            val layout = getLayout(state.layoutId) ?: DefaultLayoutType.EDITOR_AND_PREVIEW
            selectLayout(layout)
        }
    }

    protected open fun getLayout(layoutId: String): LayoutType? {
        // Resolves only the built-in ids. Subclasses with their own LayoutType must override this
        // so their saved layouts restore.
        return DefaultLayoutType.values().firstOrNull { it.id == layoutId }
    }

    override fun isModified(): Boolean {
        return (textEditor.isModified)
    }

    override fun isValid(): Boolean {
        return textEditor.isValid
    }

    override fun canNavigateTo(navigatable: Navigatable): Boolean {
        return textEditor.canNavigateTo(navigatable)
    }

    override fun navigateTo(navigatable: Navigatable) {
        textEditor.navigateTo(navigatable)
    }

    override fun addPropertyChangeListener(listener: PropertyChangeListener) {
        textEditor.addPropertyChangeListener(listener)
        // Registers the listener on both halves, which also forces the preview to be created.
        previewComponent.addPropertyChangeListener(listener)
    }

    override fun removePropertyChangeListener(listener: PropertyChangeListener) {
        textEditor.removePropertyChangeListener(listener)
        previewComponent.removePropertyChangeListener(listener)
    }

    override fun getCurrentLocation(): FileEditorLocation? {
        return textEditor.currentLocation
    }

    override fun getFile(): VirtualFile? {
        return textEditor.file
    }


    protected fun selectLayout(layoutType: LayoutType) {
        if (doSelectLayout(layoutType)) {
            myLayout = layoutType
        }
    }

    /**
     * Sets component visibility for the built-in layouts. Any other type is accepted without
     * touching visibility, so a subclass must override this to show or hide anything for it.
     */
    protected open fun doSelectLayout(layoutType: LayoutType): Boolean {
        return when (layoutType) {
            DefaultLayoutType.EDITOR -> {
                textEditor.component.isVisible = true
                previewComponent.isVisible = false
                true
            }

            DefaultLayoutType.PREVIEW -> {
                textEditor.component.isVisible = false
                previewComponent.isVisible = true
                true
            }

            DefaultLayoutType.EDITOR_AND_PREVIEW -> {
                textEditor.component.isVisible = true
                previewComponent.isVisible = true
                true
            }

            else -> true
        }
    }

    /**
     * The returned name is used as both the text and the description of the toggle action. Unknown
     * layouts get null.
     */
    protected open fun getLayoutName(layout: LayoutType): String? {
        return when (layout) {
            DefaultLayoutType.EDITOR -> "Editor"
            DefaultLayoutType.PREVIEW -> "Preview"
            DefaultLayoutType.EDITOR_AND_PREVIEW -> "Editor and Preview"
            else -> null
        }
    }

    override fun getBackgroundHighlighter(): BackgroundEditorHighlighter? {
        return textEditor.backgroundHighlighter
    }

    override fun getState(level: FileEditorStateLevel): FileEditorState {
        // For example, with PREVIEW selected this returns MyState("PREVIEW", textState), and
        // setState maps that back through getLayout.
        val id = myLayout.id
        val state: FileEditorState = textEditor.getState(level)
        return MyState(id, state)
    }

    enum class DefaultLayoutType(override val icon: Icon) : LayoutType {

        EDITOR(Objects.requireNonNull(AllIcons.General.LayoutEditorOnly, "LayoutEditorOnly must not be null")),
        PREVIEW(Objects.requireNonNull(AllIcons.General.LayoutPreviewOnly, "LayoutPreviewOnly must not be null")),
        EDITOR_AND_PREVIEW(
            Objects.requireNonNull(
                AllIcons.General.LayoutEditorPreview,
                "LayoutEditorPreview must not be null"
            )
        );

        /**
         * The id is the enum constant name, which matches how getLayout looks ids up.
         */
        override val id: String = name
    }

    class MyState(val layoutId: String, val myFirstState: FileEditorState) : FileEditorState {
        override fun canBeMergedWith(otherState: FileEditorState, level: FileEditorStateLevel): Boolean {
            // Only the wrapped text-editor states decide mergeability. The layout ids are not
            // compared.
            return otherState is MyState && myFirstState.canBeMergedWith(otherState.myFirstState, level)
        }
    }

    /**
     * Lets subclasses add layouts beyond DefaultLayoutType, provided they also override getLayout,
     * doSelectLayout and getLayoutName.
     */
    interface LayoutType {
        val id: String
        val icon: Icon
    }

}
