package com.telsaria.ampjpb.intention

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import org.jetbrains.uast.UElement
import org.jetbrains.uast.getUastParentOfType

/**
 * Resolves the UAST element of type T from the stored pointer. With no pointer, it uses the caret
 * element, but only when the platform prefix property is set and non-empty; otherwise it returns
 * null.
 */
inline fun <reified T : UElement> SmartPsiElementPointer<PsiElement>?.getElement(editor: Editor?, file: PsiFile?): T? {
    return when {
        this != null -> this.element?.getUastParentOfType(T::class.java)
        editor != null && file != null && System.getProperty("idea.platform.prefix").isNullOrEmpty().not() -> {
            val offset = editor.caretModel.offset
            file.findElementAt(offset)?.getUastParentOfType(T::class.java)
        }
        else -> null
    }
}
