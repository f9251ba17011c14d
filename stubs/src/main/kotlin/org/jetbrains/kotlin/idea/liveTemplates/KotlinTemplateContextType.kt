// Stand-in for the Kotlin plug-in's KotlinTemplateContextType: live template contexts in Kotlin code.
package org.jetbrains.kotlin.idea.liveTemplates

import com.intellij.codeInsight.template.TemplateActionContext
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtClassBody

abstract class KotlinTemplateContextType(presentableName: String) : TemplateContextType(presentableName) {
    override fun isInContext(templateActionContext: TemplateActionContext): Boolean {
        val file = templateActionContext.file ?: return false
        val element = file.findElementAt(templateActionContext.startOffset) ?: return false
        return element.language == KotlinLanguage.INSTANCE && isInContext(element)
    }

    protected abstract fun isInContext(element: PsiElement): Boolean

    /** Directly in a class body, outside any function body. */
    open class Class : KotlinTemplateContextType("Class") {
        override fun isInContext(element: PsiElement): Boolean =
            PsiTreeUtil.getParentOfType(element, KtClassBody::class.java, KtBlockExpression::class.java) is KtClassBody
    }
}
