/*
 * Editor helpers for generating code: one returns the Spring configuration class enclosing the
 * caret, the other places the caret inside a chosen class body.
 */
package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.psiFile
import com.telsaria.ampjpb.util.isSpringConfiguration
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiClass
import com.intellij.psi.util.PsiUtil
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset

fun Editor.moveCaretIntoClassBody(selectedClass: PsiClass): Boolean {
    val anchorMethods = selectedClass.methods.filter { it.isPhysical }

    val caretPosition = caretModel.offset
    var offset = -1
    // Keeps the end of the last method in the list that ends before the caret, plus one. With
    // none, the offset falls back to just before the closing brace.
    for (method in anchorMethods) {
        if (method.endOffset < caretPosition) {
            offset = method.endOffset + 1
        }
    }
    if (offset == -1) {
        offset = TemplateHelper.getInstance(selectedClass)?.getRBrace(selectedClass)?.let { it.startOffset - 1 } ?: -1
    }
    // False means no offset was found and the caret is left where it was.
    if (offset == -1) {
        return false
    }
    caretModel.moveToOffset(offset)
    return true
}

val Editor.configurationClassAtCaret: PsiClass?
    get() {
        val psiFile = this.psiFile ?: return null
        val element = psiFile.findElementAt(caretModel.offset) ?: return null
        val pc = PsiUtil.getContainingClass(element) ?: return null
        return pc.takeIf { it.isSpringConfiguration() }
    }
