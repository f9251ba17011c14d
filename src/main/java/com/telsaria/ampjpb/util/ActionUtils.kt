/*
 * Pulls context out of IntelliJ action events: the module, the editor's PSI file, and the selected
 * class and method. It also finds a gutter popup position, wires keyboard shortcuts to Swing
 * listeners, and passes result files through the data context. The selection helpers prefer the
 * element of a gutter icon event, then the element at the caret, then the PSI_ELEMENT key. The
 * result-file helpers share one AtomicReferenceArray supplied under RESULT_FILES: setResultFiles
 * writes into it and getResultFiles reads its filled slots back.
 */
package com.telsaria.ampjpb.util

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.isFromGutterIcon
import com.telsaria.ampintellij.util.EditorUtils
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.editor.EditorGutter
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiIdentifier
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilBase
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.asSafely
import com.intellij.util.getBestPopupPosition
import org.jetbrains.uast.UClass
import org.jetbrains.uast.getUastParentOfType

import java.awt.Component
import java.awt.Point
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.util.concurrent.atomic.AtomicReferenceArray

import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.KeyStroke

object ActionUtils {

    /**
     * The array's length is fixed by whoever provides the key, so it caps how many result files
     * can be passed back.
     */
    val RESULT_FILES = DataKey.create<AtomicReferenceArray<VirtualFile>>("AMPLICODE_RESULT_FILE")

    @JvmStatic
    fun isActionInPlace(e: AnActionEvent, place: String): Boolean {
        // Also matches the popup form of the place that getActionGroupPopupPlace builds, so the
        // action is recognised when shown in that place's group popup.
        return e.place == place || e.place == ActionPlaces.getActionGroupPopupPlace(place)
    }

    @JvmStatic
    fun isActionInAnyPlace(e: AnActionEvent, vararg places: String): Boolean {
        val actionPlace = e.place
        // Same check over several places; with no places given it returns false.
        return actionPlace in places || places.any { ActionPlaces.getActionGroupPopupPlace(it) == actionPlace }
    }

    fun getModule(e: AnActionEvent): Module? {
        // Sources are tried in order: the explicit module key, then the first directory of the IDE
        // view, then the PSI element, then the editor's file, then the first selected virtual file
        // that maps to a module. The last two need a project, otherwise the result is null.
        return e.getData(PlatformCoreDataKeys.MODULE)
                ?: e.getData(LangDataKeys.IDE_VIEW)?.directories?.firstOrNull()?.module()
                ?: e.getData(CommonDataKeys.PSI_ELEMENT)?.module()
                ?: e.project?.let { p ->
                    CommonDataKeys.EDITOR.getData(e.dataContext)?.let { PsiUtilBase.getPsiFileInEditor(it, p) }?.module()
                            ?: e.getData(LangDataKeys.VIRTUAL_FILE_ARRAY)?.asSequence()
                            ?.map { ModuleUtil.findModuleForFile(it, p) }
                            ?.filterNotNull()
                            ?.firstOrNull()
                }
    }

    @JvmStatic
    fun getPsiFile(event: AnActionEvent?): PsiFile? {
        // Uses only the editor's file and yields null when the event, the project or the editor is
        // missing.
        return event?.let { e ->
            e.project?.let { p ->
                CommonDataKeys.EDITOR.getData(e.dataContext)?.let { editor ->
                    PsiUtilBase.getPsiFileInEditor(editor, p)
                }
            }
        }
    }

    @JvmStatic
    fun addShortcutToNotifyListeners(
            focusComponent: JComponent,
            listeners: Array<ActionListener>,
            keyStroke: KeyStroke
    ) {
        val action = object : DumbAwareAction() {
            override fun actionPerformed(e: AnActionEvent) {
                val actionEvent = ActionEvent(
                        focusComponent,
                        ActionEvent.ACTION_PERFORMED,
                        "action"
                )
                // The listeners array is captured when the shortcut is registered, so listeners
                // added to the source later are not called.
                listeners.forEach { it.actionPerformed(actionEvent) }
            }
        }

        // The shortcut is bound to focusComponent, so it fires only while focus is inside that
        // component.
        action.registerCustomShortcutSet(CustomShortcutSet(keyStroke), focusComponent)
    }

    @JvmStatic
    fun addShortcutWithTooltipToNotifyListeners(
            focusComponent: JComponent,
            actionButton: JButton,
            keyStroke: KeyStroke
    ) {
        val keyStrokeText = KeymapUtil.getKeystrokeText(keyStroke)
        // A non-empty tooltip gets the keystroke appended in parentheses, so Run becomes Run
        // (keystroke text); an empty or null tooltip is replaced by the keystroke text alone.
        actionButton.toolTipText =
                if (actionButton.toolTipText?.isNotEmpty() == true) "${actionButton.toolTipText} ($keyStrokeText)" else keyStrokeText
        addShortcutToNotifyListeners(
                focusComponent,
                actionButton.actionListeners,
                keyStroke
        )
    }

    @JvmStatic
    fun getSelectedPsiClass(event: AnActionEvent): PsiClass? {
        // A gutter element wins: its containing class is returned at once through a non-local
        // return from the let.
        getGutterPsiElement(event)
                ?.let { it.getContainingClass() }
                ?.let { return it }
        val elementAtCaret = event.getData(CommonDataKeys.EDITOR)?.let { HEditorUtil.getElementAtCaret(it) }
        // Otherwise walks UAST parents from the caret element, with strict false so a caret on the
        // class itself counts; with no editor the result is null.
        return elementAtCaret.getUastParentOfType<UClass>(false)?.javaPsi
    }

    @JvmStatic
    fun findSelectedPsiClass(event: AnActionEvent): PsiClass? {
        val containingClass =
                event.getData(CommonDataKeys.PSI_ELEMENT)?.let { it.getContainingClass() }
        // Gutter events skip the editor entirely and use the class of PSI_ELEMENT.
        if (event.isFromGutterIcon) {
            return containingClass
        }
        val project = event.getData(CommonDataKeys.PROJECT) ?: return null
        val editor = event.getData(CommonDataKeys.EDITOR)
        val psiFile = editor?.virtualFile?.let { PsiManager.getInstance(project).findFile(it) }

        // When both an editor and its file are found, the editor selection takes precedence over
        // PSI_ELEMENT.
        if (editor != null && psiFile != null) {
            return psiFile.getSelectedClass(editor)
        }
        return containingClass
    }

    @JvmStatic
    fun getGutterPsiElement(event: AnActionEvent): PsiModifierListOwner? {
        if (!event.isFromGutterIcon) {
            return null
        }
        // Null when the gutter element is not a PsiModifierListOwner.
        return event.getData(CommonDataKeys.PSI_ELEMENT) as? PsiModifierListOwner
    }

    /**
     * Returns popup position using editor gutter coordinates, icon center position and
     * editor line height.
     */
    fun getPopupPositionForEditorGutter(context: DataContext): RelativePoint {
        val gutter = context.getData(EditorGutter.KEY) as? Component
        val point: Point
        val gutterPosition = gutter?.locationOnScreen

        val relativeIconCenterPosition = context.getData(EditorGutterComponentEx.ICON_CENTER_POSITION)
        // Without a gutter location or an icon centre, it falls back to the platform's best popup
        // position for the context.
        if (gutterPosition == null || relativeIconCenterPosition == null) {
            val location = getBestPopupPosition(context)
            point = location.point
        } else {
            val lineHeight = context.getData(CommonDataKeys.EDITOR)?.lineHeight
            // Half a line height pushes the point below the icon centre. For example, a gutter at
            // (100, 200), an icon centre at (8, 40) and line height 18 give (108, 249). With no
            // editor the offset is 0.
            val delta = lineHeight?.div(2) ?: 0

            point = Point(
                    gutterPosition.x + relativeIconCenterPosition.x,
                    gutterPosition.y + relativeIconCenterPosition.y + delta
            )
        }

        return RelativePoint.fromScreen(point)
    }

    fun AnAction.isEnabledAndVisibleFor(place: String, dataContext: DataContext): Boolean {
        // A fresh Presentation and event let update report enabled and visible for the given place
        // without performing the action.
        val presentation = Presentation()
        val event = AnActionEvent.createFromDataContext(
                place,
                presentation,
                dataContext
        )

        update(event)

        return presentation.isEnabledAndVisible
    }

    /**
     * Resolves the class and method from the gutter, caret or selected element,
     * falling back to the method focused in the editor.
     */
    fun getSelectedClassAndMethod(event: AnActionEvent): Pair<PsiClass, PsiMethod?>? {
        val element = getSelectedElement(event)
        val psiElement = element?.let { it.toLightElement() }
        // A class carries no method. A method yields its class. Another member yields its class
        // and any enclosing method. An identifier yields its enclosing method. When nothing
        // matches, the fallback uses the class from getSelectedPsiClass and the method focused in
        // the editor.
        val classAndMethod = when (psiElement) {
            is PsiClass -> psiElement to null
            is PsiMethod -> psiElement.containingClass to psiElement
            is PsiMember -> psiElement.containingClass to PsiTreeUtil.getParentOfType(psiElement, PsiMethod::class.java)
            is PsiIdentifier -> PsiTreeUtil.getParentOfType(psiElement, PsiMethod::class.java)?.let {
                it.containingClass to it
            }
            else -> null
        } ?: getPsiFile(event)?.let { psiFile ->
            val method = event.getData(CommonDataKeys.EDITOR)?.let { editor ->
                EditorUtils.getFocusedPsiMethod(psiFile, editor)
            }
            getSelectedPsiClass(event) to method
        }
        // containingClass can be null, for example for a method without a class, and then no pair
        // is returned.
        if (classAndMethod?.first == null) {
            return null
        }
        // The null check above makes this cast to a non-null class type hold.
        return classAndMethod.asSafely<Pair<PsiClass, PsiMethod?>>()
    }

    /**
     * Source order is the gutter element, then the element at the caret, then PSI_ELEMENT.
     */
    private fun getSelectedElement(event: AnActionEvent): PsiElement? =
            getGutterPsiElement(event) as? PsiElement
                ?: event.getData(CommonDataKeys.EDITOR)?.let { HEditorUtil.getElementAtCaret(it) }
                ?: event.getData(CommonDataKeys.PSI_ELEMENT)

    fun AnActionEvent.getVirtualFile(): VirtualFile? = getData(CommonDataKeys.VIRTUAL_FILE)

    fun AnActionEvent.getPsiElement(): PsiElement? = getData(CommonDataKeys.PSI_ELEMENT)

    /**
     * Null slots are skipped, so the list can be shorter than the array; with no array present the
     * list is empty.
     */
    fun AnActionEvent.getResultFiles(): List<VirtualFile> {
        val files = getData(RESULT_FILES)
        return if (files != null) {
            val res = mutableListOf<VirtualFile>()
            for (i in 0 until files.length()) {
                val value = files[i]
                if (value != null) {
                    res.add(value)
                }
            }
            res
        } else emptyList()
    }

    /**
     * Writes at most the array's length, starting at index 0. Extra files are dropped and slots
     * past the last file keep their old values. The result is null when no array was provided.
     */
    fun AnActionEvent.setResultFiles(files: Iterable<VirtualFile>): Unit? =
            getData(RESULT_FILES)?.let { arr ->
                files.take(arr.length()).forEachIndexed { i, f -> arr.set(i, f) }
            }

    /** The same as [setResultFiles] on the event, for callers that pass it. */
    @JvmStatic
    @JvmName("setResultFilesOf")
    fun setResultFiles(e: AnActionEvent, files: Iterable<VirtualFile>): Unit? = e.setResultFiles(files)
}
