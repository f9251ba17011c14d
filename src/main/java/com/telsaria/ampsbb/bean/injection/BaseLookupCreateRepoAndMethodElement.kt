/*
 * Completion item offering to create a repository class and method named methodName for an entity.
 * On insertion it records a repository-method completion event, passing false, before the default
 * insertion runs. In the popup the name is shown with "..." appended and a fixed type text.
 * entityClass is read through psiDelegate, so it can be null.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.util.psiDelegate
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.psi.PsiClass
import javax.swing.Icon

open class BaseLookupCreateRepoAndMethodElement(
        val methodName: String,
        val icon: Icon,
        entityClass: PsiClass
) : LookupElement() {
    val entityClass: PsiClass? by entityClass.psiDelegate()

    override fun handleInsert(context: InsertionContext) {
        EntityExpressionCompletionContributor.Utils.registerRepoMethodCompletionEvent(context, methodName, false)
        super.handleInsert(context)
    }

    override fun getLookupString() = methodName

    override fun renderElement(presentation: LookupElementPresentation) {
        super.renderElement(presentation)

        presentation.setItemText(methodName + "...")
        presentation.icon = icon
        presentation.setTailText("", true)
        presentation.typeText = "Create Repository Class and Method"
    }
}
