/*
 * Supplies quick documentation for AspectJ elements: only an element in the AspectJ language whose
 * exact text has an entry in the designator descriptions gets a bold name, a line break and that
 * description.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.completion

import com.telsaria.ampsbb.aop.aspectj.lang.AspectJLanguage
import com.intellij.lang.documentation.AbstractDocumentationProvider
import com.intellij.psi.PsiElement

class AspectJDocumentationProvider : AbstractDocumentationProvider() {
    override fun generateDoc(element: PsiElement, originalElement: PsiElement?): String? {
        if (element.language != AspectJLanguage.INSTANCE) return null
        val description = AspectJDesignatorDocumentation.DESCRIPTIONS[element.text] ?: return null
        return "<b>${element.text}</b><br/>$description"
    }
}
