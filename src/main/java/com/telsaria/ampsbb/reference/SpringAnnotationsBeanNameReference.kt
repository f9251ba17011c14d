/*
 * Offers bean-name completion and navigation for a string in a Spring annotation, using BeanSearch
 * over GlobalSearchScope.allScope. Completion lists every bean as a lookup item. Resolution
 * evaluates the UAST expression to a string and takes the first bean with exactly that name.
 * Subclasses narrow the list by passing a filter to queryAllBeans, and change the analytics id by
 * overriding getCompletionId.
 */
package com.telsaria.ampsbb.reference

import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.evaluateString

open class SpringAnnotationsBeanNameReference(
        protected val uExpression: UExpression,
        sourcePsi: PsiElement
) : PsiReferenceBase<PsiElement>(sourcePsi, false), PsiReference {

    override fun getVariants(): Array<Any> {
        return queryAllBeans()
    }

    /**
     * The default filter keeps every bean, and each call runs a fresh search.
     */
    protected fun queryAllBeans(beanInfoFilter: (BeanInfo) -> Boolean = { true }): Array<Any> {
        return BeanSearch.getInstance(element.project)
                .queryAllBeans(GlobalSearchScope.allScope(element.project))
                .filter(beanInfoFilter)
                .map(::toLookupElement)
                .toList()
                .toTypedArray()
    }

    override fun resolve(): PsiElement? {
        // A non-constant or empty attribute evaluates to null or blank, so nothing resolves.
        val beanName = uExpression.evaluateString()
        if (beanName.isNullOrBlank()) {
            return null
        }
        return BeanSearch.getInstance(element.project)
                .queryAllBeans(GlobalSearchScope.allScope(element.project))
                .filter { beanInfo ->
                    beanInfo.beanName == beanName
                }
                .mapNotNull { beanInfo ->
                    (beanInfo.initMethod ?: beanInfo.beanClass) as PsiElement?
                }
                .firstOrNull()
    }

    private fun toLookupElement(beanInfo: BeanInfo): LookupElementBuilder {
        return LookupElementBuilder.create(beanInfo.beanName)
                .withPsiElement((beanInfo.initMethod ?: beanInfo.beanClass) as PsiElement?)
                .withIcon(SpringIcons.BeanClasses.beanIcon)
                .withTypeText(beanInfo.beanClass?.name, true)
                .withAnalyticsEvent(CompletionId(getCompletionId())) as LookupElementBuilder
    }

    /**
     * An override changes only the id recorded with each lookup item's analytics event.
     */
    protected open fun getCompletionId(): String = "annotation_bean_name"
}
