/*
 * Resolves an AspectJ type name segment to pointcut methods found by PointcutMethodSearch across
 * the whole project scope. Methods are matched by name and, when className is set, by their
 * containing class's qualified or simple name. multiResolve goes through ResolveCache, which calls
 * resolveInner via RESOLVER. getVariants builds completion entries from the same search, and
 * handleElementRename swaps in a segment freshly parsed by AspectJElementFactory.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.reference

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJElementFactory
import com.telsaria.ampsbb.aop.service.PointcutMethodSearch
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.ResolveResult
import com.intellij.psi.impl.source.resolve.ResolveCache
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil

/**
 * The range spans the whole segment text. A null className lets methods of any class match.
 */
class AspectJPointcutMethodReference(
        element: AspectJTypeNameSegment,
        private val className: String?
) : PsiPolyVariantReferenceBase<AspectJTypeNameSegment>(element, TextRange(0, element.textLength)) {
    private companion object {
        /**
         * ResolveCache keeps results per reference until PSI changes, so resolveInner runs only on
         * a cache miss.
         */
        val RESOLVER: ResolveCache.PolyVariantResolver<AspectJPointcutMethodReference> = ResolveCache.PolyVariantResolver { ref, _ -> ref.resolveInner() }
    }

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        return ResolveCache.getInstance(element.project).resolveWithCaching(this, RESOLVER, false, incompleteCode)
    }

    override fun handleElementRename(newElementName: String): PsiElement {
        val className = element

        val factory = AspectJElementFactory.getInstance(element.project)
        // The new name is parsed as "name()" to get a type name segment. Text that yields no
        // segment throws ProcessCanceledException from the factory.
        val newClassName = factory.createTypeNameSegment(newElementName)

        return className.replace(newClassName)
    }

    /**
     * A method is kept only if its name equals the segment text exactly. For example, segment
     * "log" with className "Aspects" keeps log in a class whose qualified or simple name is
     * Aspects. Several matches give several results, and no match gives an empty array.
     */
    private fun resolveInner(): Array<ResolveResult> {
        val name = element.text
        val project = element.project
        val scope = GlobalSearchScope.allScope(project)
        return PointcutMethodSearch.getInstance(project).searchPointcutMethods(scope)
                .filter {
                    if (it.name == name)
                    {
                        if (className != null) {
                            val cls = it.containingClass
                            // A method without a containing class never matches here, since null
                            // equals neither name.
                            cls?.qualifiedName == className || cls?.name == className
                        } else {
                            true
                        }
                    } else {
                        false
                    }
                }
                .map { PsiElementResolveResult(it) }
                .toTypedArray()
    }

    /**
     * Unlike resolveInner, this ignores the segment text and lists every method that passes the
     * class filter.
     */
    override fun getVariants(): Array<Any> {
        val project = element.project
        val scope = GlobalSearchScope.allScope(project)
        // Without an injection host, containingClass stays null and every entry gets a class
        // prefix.
        val injectionHost = InjectedLanguageManager.getInstance(project).getInjectionHost(element)
        val containingClass = injectionHost?.let { PsiTreeUtil.getParentOfType(it, PsiClass::class.java) }

        return PointcutMethodSearch.getInstance(project).searchPointcutMethods(scope)
                .filter {
                    if (className != null) {
                        val cls = it.containingClass
                        cls?.qualifiedName == className || cls?.name == className
                    } else {
                        true
                    }
                }
                .map {
                    val cls = it.containingClass

                    // Methods from other classes are offered with their class prefix
                    val name: String = if (containingClass == null || cls?.qualifiedName != containingClass.qualifiedName) {
                        val realClassName = cls?.qualifiedName ?: cls?.name ?: ""
                        "$realClassName.${it.name}"
                    } else {
                        it.name
                    }

                    // The lookup object is the method itself. Passing false tells the handler
                    // there are no parameters, so the caret lands after the inserted "()".
                    LookupElementBuilder.create(it, name)
                            .withTypeText("@Pointcut", true)
                            .withIcon(AllIcons.Nodes.Method)
                            .withInsertHandler(ParenthesesInsertHandler.getInstance(false))
                }.toTypedArray()
    }
}
