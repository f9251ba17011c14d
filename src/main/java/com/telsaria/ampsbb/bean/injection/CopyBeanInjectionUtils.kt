/*
 * Walks a source element's PSI tree and collects the injected beans that the code inside the
 * selected text ranges refers to. Each element overlapping a range is resolved by
 * CopyBeanInjectionHelper to a field or parameter name. That name is looked up in a lazily built
 * name-to-bean map, taken from the selected bean methods or, failing those, from the source class.
 * The result lists each matched bean once, in first-reference order.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.palette.bean.InjectedBeanModel
import com.telsaria.ampjpb.service.BeanService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiCompiledElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import org.jetbrains.uast.UMethod

object CopyBeanInjectionUtils {

    fun detectAllBeansUsagesAndGetTheirInjectionPoints(
        psiElement: PsiElement,
        selectedTextRanges: List<IntRange>,
        copyFromClass: PsiClass?,
        selectedBeanMethod: List<UMethod>
    ): List<InjectedBeanModel> {
        // Compiled elements have no source text to match against the selection, so they yield no
        // beans.
        if (psiElement is PsiCompiledElement) {
            return emptyList()
        }
        val copyBeanInjectionHelper = CopyBeanInjectionHelper.getInstance(psiElement)
            ?: return emptyList()
        // Lazy, so BeanService is queried only when some element in range resolves to a name. When
        // two selected methods inject the same name, the later method's bean replaces the earlier
        // one.
        val classInjectedBeans by lazy {
            val beanMethodInjectionPoints =
                if (selectedBeanMethod.isNotEmpty()) selectedBeanMethod
                    .map { beanMethod ->
                        BeanService.getInstance(psiElement.project)
                            .getInjectedBeans(beanMethod)
                            .associateByTo(mutableMapOf()) { it.name }
                    }
                    .fold(mutableMapOf<String, InjectedBeanModel>()) { acc, e -> acc.also { it.putAll(e) } }
                else emptyMap()
            // Class-level injections are a fallback, used only when no selected method yields any
            // bean.
            val classInjectionPoints = if (beanMethodInjectionPoints.isEmpty() && copyFromClass != null)
                BeanService.getInstance(psiElement.project)
                    .getInjectedBeans(copyFromClass).associateBy { it.name }
            else emptyMap()

            if (beanMethodInjectionPoints.isNotEmpty()) beanMethodInjectionPoints else classInjectionPoints
        }


        val beanVarNameAndInjectModel = mutableMapOf<String, InjectedBeanModel>()
        psiElement.accept(object : PsiRecursiveElementWalkingVisitor() {
            override fun visitElement(element: PsiElement) {
                if(selectedTextRanges.any { isElementInRange(element, it) }) {
                    val beanFieldOrMethodName = copyBeanInjectionHelper.ifReferenceThenResolveFieldOrMethodParameterName(element)
                    // The first bean found for a name is kept, so repeated references add nothing.
                    if (beanFieldOrMethodName != null && beanFieldOrMethodName !in beanVarNameAndInjectModel) {
                        classInjectedBeans[beanFieldOrMethodName]?.also {
                            beanVarNameAndInjectModel[beanFieldOrMethodName] = it
                        }
                    }
                }
                // Needed to recurse into children; without it only the root element would be
                // checked.
                super.visitElement(element)
            }
        })

        return beanVarNameAndInjectModel.values.toList()
    }

    private fun isElementInRange(element: PsiElement, range: IntRange): Boolean {
        val textStart = element.textRange.startOffset
        val textEnd = element.textRange.endOffset
        // Range 10..20: element 5..12 matches because its end lies in the range, but element 5..25
        // does not match.
        return (textStart in range || textEnd in range || !(textStart < range.first || textEnd > range.last))
    }
}
