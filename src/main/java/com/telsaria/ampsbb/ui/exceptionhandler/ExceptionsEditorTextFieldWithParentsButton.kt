/*
 * Panel pairing a Java class-name editor with a button that lists the supertypes of the chosen
 * exception class. The editor's completion is narrowed by an overridden visibility check to
 * Exception inheritors whose files lie in the directory's resolve scope. Each document change
 * fires every registered item listener. Clicking the button resolves a class and opens a chooser
 * whose pick overwrites the editor text. Exception lookups, editor, listener list and button are
 * all built during construction, so java.lang.Exception must resolve or the constructor throws.
 */
package com.telsaria.ampsbb.ui.exceptionhandler

import com.telsaria.ampjpb.ui.component.EditorGenerator
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.findLibraryClass
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.FixedSizeButton
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Ref
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.InheritanceUtil
import com.intellij.ui.EditorTextField
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import javax.swing.ListSelectionModel

class ExceptionsEditorTextFieldWithParentsButton(
    val directory: PsiDirectory,
    private val handlingExceptionFqn: String?
) : BorderLayoutPanel()
{
    private val project: Project = directory.project
    /**
     * Construction fails outright when java.lang.Exception cannot be found, since the visibility
     * filter below depends on it.
     */
    private val exceptionClass: PsiClass = project.findLibraryClass("java.lang.Exception")
            ?: throw ClassNotFoundException("Class java.lang.Exception was not found")
    /**
     * Null when no name is given or it does not resolve; when set, it takes precedence over the
     * typed text for the parents popup.
     */
    private val handlingExceptionClass: PsiClass? = handlingExceptionFqn?.let { project.findLibraryClass(it) }

    private val editorGenerator = object : EditorGenerator() {
        // Only exception subclasses resolvable from the directory are offered
        override fun getVisibility(declaration: PsiElement, place: PsiElement): JavaCodeFragment.VisibilityChecker.Visibility {
            // The base class's NOT_VISIBLE verdict is kept; otherwise the declaration must inherit
            // Exception (deep check) and its file must be in the directory's resolve scope.
            return super.getVisibility(declaration, place).let { visibilityFilter ->
                when {
                    visibilityFilter == JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE -> visibilityFilter
                    !(declaration as PsiClass).isInheritor(exceptionClass, true) -> JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
                    !directory.resolveScope.contains(declaration.containingFile.virtualFile) -> JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
                    else -> JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE
                }
            }
        }
    }

    private val editorTextField: EditorTextField = editorGenerator.createEditorTextField(directory)
    /**
     * Copy-on-write, so the forEach in documentChanged iterates a snapshot and a listener added
     * during dispatch does not disturb it.
     */
    private val itemListeners: MutableList<() -> Unit> = ContainerUtil.createLockFreeCopyOnWriteList()
    private val parentsButton: FixedSizeButton = FixedSizeButton(editorTextField).apply {
        icon = AllIcons.Hierarchy.Supertypes
        toolTipText = buttonHelpTooltip
        addActionListener { onBtnClickAction() }
    }

    init {
        editorTextField.document.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                itemListeners.forEach { it() }
            }
        })

        val panel = BorderLayoutPanel().apply {
            addToCenter(editorTextField)
            addToRight(parentsButton)
            border = JBUI.Borders.empty()
        }
        addToCenter(panel)

        // Prefilling changes the document, but no item listener can be registered yet, so none
        // fires.
        handlingExceptionFqn?.let { setText(it) }
        border = JBUI.Borders.empty()
    }

    private val buttonHelpTooltip: String
        get() = "Show parents"

    private fun onBtnClickAction() {
        // Resolution order is the fixed handling class, then the typed name; if both are null an
        // info balloon asks for a name and no popup opens.
        val selectedClass: PsiClass = handlingExceptionClass
                ?: getPsiClass()
                ?: run {
                    JBPopupFactory.getInstance()
                            .createHtmlTextBalloonBuilder("Please enter the class name", MessageType.INFO, null)
                            .setHideOnClickOutside(true)
                            .setHideOnKeyOutside(true)
                            .createBalloon()
                            .showInCenterOf(editorTextField)
                    return
                }
        // Common marker/root types are not useful as handled exceptions
        val superClasses: MutableList<String?> = InheritanceUtil.getSuperClasses(selectedClass).map { it.qualifiedName }
                .filterNot {
                    listOf("java.io.Serializable", "java.lang.Object").any { no -> no == it }
                }.toMutableList()

        // The callback is built before the popup exists, so it reaches the popup through this Ref,
        // filled just before showing.
        val popupRef = Ref<JBPopup>()

        // The selected class comes first, then its filtered supertypes; choosing one writes its
        // name into the editor, which fires item listeners, then closes the popup.
        val popup = JBPopupFactory.getInstance()
                .createPopupChooserBuilder(listOf(selectedClass.qualifiedName) + superClasses)
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                .setRenderer(JpbUiUtil.ClassAndPackageRenderer())
                .setCloseOnEnter(false)
                .setItemChosenCallback { selectedValue ->
                    if (selectedValue is String) {
                        editorTextField.text = selectedValue
                    }
                    popupRef.get().closeOk(null)
                }
                .setMinSize(Dimension(editorTextField.width, -1))
                .createPopup()
        popupRef.set(popup)
        popup.showUnderneathOf(editorTextField)
    }

    /**
     * Swing does not pass enabled state to children, so the editor and button are set explicitly.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        editorTextField.isEnabled = enabled
        parentsButton.isEnabled = enabled
    }

    /**
     * Blank text yields null without a lookup; otherwise the text must be a fully qualified name,
     * searched across project and libraries, so a bare name like IOException does not resolve.
     */
    fun getPsiClass(): PsiClass? {
        val classFqn = editorTextField.text
        if (classFqn.isBlank()) return null
        return JavaPsiFacade.getInstance(project).findClass(classFqn, GlobalSearchScope.allScope(project))
    }

    /**
     * Listeners get no argument and no detail of the edit; they run on every document change.
     */
    fun addItemListener(listener: () -> Unit) {
        itemListeners.add(listener)
    }

    fun setText(text: String) = editorTextField.setText(text)

    fun getText(): String = editorTextField.text
}
