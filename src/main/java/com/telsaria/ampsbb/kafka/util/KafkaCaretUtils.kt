/*
 * JvmName makes Java callers see these top-level functions as static methods of KafkaCaretUtils.
 */
@file:JvmName("KafkaCaretUtils")

package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampjpb.util.isSpringConfiguration
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UClass
import org.jetbrains.uast.getUastParentOfType

/**
 * The Spring @Configuration class the caret stands in, where Kafka beans can be declared; null
 * outside such a class.
 */
fun getConfigurationClassAtCaret(editor: Editor): PsiClass? {
    val project = editor.project ?: return null
    val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return null
    // findElementAt can return null, for example at the very end of the file.
    val element = file.findElementAt(editor.caretModel.offset) ?: return null
    // Goes through UAST, so Kotlin classes are found too; javaPsi gives the PsiClass form.
    val psiClass = element.getUastParentOfType(UClass::class.java)?.javaPsi ?: return null
    // Only the nearest enclosing class is checked, so a nested non-configuration class inside a
    // @Configuration gives null.
    return psiClass.takeIf { it.isSpringConfiguration() }
}

/** The same check as PsiElement.isKafkaAvailable, with the element passed in. */
fun isKafkaAvailable(element: PsiElement): Boolean = element.isKafkaAvailable()
