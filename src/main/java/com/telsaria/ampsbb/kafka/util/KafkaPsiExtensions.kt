/*
 * PSI helpers for adding generated Kafka code to a class. PsiClass.appendMethod builds a method
 * from text and inserts it through TemplateHelper.appendMethod after the class's last method. It
 * then shortens references and reformats only the inserted element.
 */
package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.endOffset

    /**
     * Only annotations declared directly on the class are checked, matched by their fully
     * qualified name.
     */
    fun PsiClass.hasEnableKafkaAnnotation(): Boolean =
        annotations.any { it.hasQualifiedName("org.springframework.kafka.annotation.EnableKafka") }

    fun PsiClass.appendMethod(methodText: String): PsiElement {
        val templateHelper = TemplateHelper.getInstanceForElement(this)
        val method = templateHelper.createMethodFromText(methodText, this)
        val added = templateHelper.appendMethod(this, method)
            ?: throw UnsupportedOperationException("Can't append method to class")
        templateHelper.shortenReferences(added)
        CodeStyleManager.getInstance(project).reformat(added)
        return added
    }

    fun TemplateHelper.appendMethod(psiClass: PsiClass, psiMethod: PsiElement): PsiElement? {
        // With no methods, the anchor is one character before the class's end offset.
        val lastMethodEndOffset = psiClass.methods.lastOrNull()?.endOffset ?: (psiClass.endOffset - 1)
        return addElementToClass(psiClass, psiMethod, lastMethodEndOffset)
    }
