/*
 * Adds a field of the model's source class to the target class, or, when a field of exactly that
 * type already exists, writes that field's name back into the model instead. In preview mode
 * nothing is injected. Otherwise it collects every bean whose class is the source class or
 * inherits from it. It uses a qualifier-aware injector only when more than one bean matches and
 * the bean carrying the requested qualifier is named; in every other case it uses the default
 * injector. The injected element, if there is one, comes back as a single preview.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.bean.AutowireBeanModel
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.psi.PsiElementPreview
import com.telsaria.ampsbb.service.BeanInfoSearcher
import com.intellij.psi.PsiField
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.UniqueResultsQuery

class AutowireBeanStep(
    override val mutableContext: MutableDelegateContext,
    private val autowireModel: AutowireBeanModel
) : DelegateStep {

    override fun delegate(): List<DelegateStep.Preview> {
        val project = mutableContext.context.project
        // This check comes before the preview exit, so an existing field's name reaches the model
        // even during preview.
        val alreadyAutowiredField = getAlreadyAutowiredField()
        if (alreadyAutowiredField != null) {
            autowireModel.fieldName = alreadyAutowiredField.name
            return emptyList()
        }

        if (mutableContext.isPreview) return emptyList()

        val beanInfoSearcher = BeanInfoSearcher.getInstance(project)
        val globalSearchScope = GlobalSearchScope.allScope(project)
        // Beans are considered duplicates when both their FQN and name match
        val beanInfos = UniqueResultsQuery(
            beanInfoSearcher.queryAllBeans(globalSearchScope)
                .filtering {
                    it.beanClass?.isInheritor(autowireModel.sourceClass, true) == true
                        || it.beanClass == autowireModel.sourceClass
                }
        ) {
            // This is the deduplication key. For example, the same FQN with names "a" and "b"
            // stays as two beans, while two results with equal FQN and name become one.
            it.beanFqn + "-" + it.beanName
        }.findAll()
        val targetBean = beanInfos.find {
            it.beanClass == autowireModel.sourceClass && it.beanName == autowireModel.qualifier
        }

        val targetClass = autowireModel.targetClass
            ?: throw IllegalStateException("Target test class is not created")
        // If the qualifier matches no bean, targetBean is null and the default injection path is
        // taken.
        val injectedElement = if (beanInfos.size > 1 && targetBean?.namedBean == true) {
            val injector = BeanInjector.getInstance(project, targetClass)
            injector.injectBean(
                targetClass,
                autowireModel.sourceClass,
                autowireModel.fieldName,
                targetBean.beanName
            )
        } else {
            val injector = BeanInjector.getDefault(project)
            injector.injectBean(
                targetClass,
                autowireModel.sourceClass,
                autowireModel.fieldName
            )
        }
        // There is no preview when the injector returns nothing or the element has no text.
        return injectedElement?.text?.let {
            listOf(PsiElementPreview(
                null,
                targetClass.name,
                it,
                injectedElement
            ))
        } ?: emptyList()
    }

    private fun getAlreadyAutowiredField(): PsiField? {
        return autowireModel.targetClass?.fields?.find {
            // Only a field whose canonical type text equals the source class name counts, so a
            // field typed as a subclass is not found.
            it.type.canonicalText == autowireModel.sourceClass.qualifiedName
        }
    }
}
