/*
 * Helps palette items place popups and pick the class that generated code should go into.
 * createPsiClassSelector builds a selector that first tries the class under the caret when
 * inserting at the caret. It then falls back to the file's classes filtered by a predicate and
 * asks the user only when more than one qualifies. selectSpringConfigurationClass runs that
 * selector with the Spring configuration check. ListPopup.show anchors a popup at the editor caret
 * when it can, and otherwise at the mouse pointer.
 */
package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampintellij.ui.toolwindow.palette.item.PaletteItemContext
import com.telsaria.ampintellij.ui.toolwindow.palette.item.showWarningHint
import com.telsaria.ampjpb.util.isSpringConfiguration
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.awt.RelativePoint

import java.awt.MouseInfo

/**
 * The editor position is used only when inserting at the caret and an editor is found for the
 * file; in every other case the popup opens at the current on-screen mouse location.
 */
fun ListPopup.show(paletteContext: PaletteItemContext) {
    if (paletteContext.insertToCaretPosition) {
        val editor = PsiEditorUtil.findEditor(paletteContext.psiFile)
        if (editor != null) {
            showInBestPositionFor(editor)
            return
        }
    }
    val mousePoint = MouseInfo.getPointerInfo().location
    show(RelativePoint.fromScreen(mousePoint))
}

fun JBPopupFactory.createActionGroupPopup(@NlsContexts.PopupTitle title: String, actions: List<AnAction>, dataContext: DataContext = DataContext.EMPTY_CONTEXT): ListPopup {
    // Wraps the plain action list in a DefaultActionGroup so callers can use the platform's
    // group-based popup overload without building a group themselves.
    return createActionGroupPopup(title, DefaultActionGroup(actions), dataContext, false, false, false, null, 10, null)
}

fun PaletteItemContext.createPsiClassSelector(
    noClassesHint: String = "No acceptable classes found",
    isAcceptable: (PsiClass) -> Boolean = { true }
): PsiClassSelector =
    object : PsiClassSelector {
        override fun select(): PsiClass? {
            val psiClassOwner = psiFile as? PsiClassOwner
            // A file that is not a class owner, or has no classes, skips the filtering and reaches
            // the "no classes" hint below.
            if (psiClassOwner != null && psiClassOwner.classes.isNotEmpty()) {
                if (insertToCaretPosition) {
                    // A caret class that fails the predicate is ignored, so selection goes on with
                    // the classes the file declares.
                    val classAtCaret = getClassAtCaret()?.takeIf(isAcceptable)
                    if (classAtCaret != null) {
                        return classAtCaret
                    }
                }
                val acceptableClasses = psiClassOwner.classes.filter(isAcceptable)
                // For example, no matches shows noClassesHint and returns null, one match is
                // returned without a popup, and two or more open SelectClassPopup for the user to
                // choose.
                return when (acceptableClasses.size) {
                    0 -> {
                        // The qualified receiver sends the hint through the enclosing
                        // PaletteItemContext rather than the anonymous selector object.
                        this@createPsiClassSelector.showWarningHint(noClassesHint)
                        null
                    }
                    1 -> acceptableClasses.first()
                    else -> SelectClassPopup.selectClass(acceptableClasses)
                }
            }
            showWarningHint("The current file contains no classes")
            return null
        }
    }

/**
 * Returns null when there is no editor; otherwise returns the innermost PsiClass around the caret,
 * where non-strict lookup lets the element at the caret itself count.
 */
fun PaletteItemContext.getClassAtCaret(): PsiClass? {
    val editor = editor ?: return null
    val element = psiFile.findElementAt(editor.caretModel.offset)
    return element?.let { PsiTreeUtil.getParentOfType(it, PsiClass::class.java, false) }
}

fun PaletteItemContext.selectSpringConfigurationClass(): PsiClass? =
    createPsiClassSelector("No Spring configuration class were found", PsiClass::isSpringConfiguration).select()
