/*
 * Connects Spring beans to the smart-delegation framework under one "Components" element group. A
 * PsiClass becomes a BeanDelegateClass only if bean search recognises it and its resolved bean
 * type is BEAN. Candidate lists are built from project beans, the supertypes of those beans, and
 * MapStruct mappers. When a delegation is built, an ordered step list is produced: inject the
 * source bean into the target, transform parameters, run the mapping steps, transform return
 * types, then generate the delegating methods.
 */
package com.telsaria.ampsbb.delegate.bean

import com.telsaria.ampjpb.util.baseClassesAndInterfaces
import com.telsaria.ampsbb.bean.injection.BeanNamingService
import com.telsaria.ampsbb.delegate.DelegateElementModel
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.ElementGroup
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.PsiClassSmartDelegationExtension
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.application.SpringApplicationDelegateClass
import com.telsaria.ampsbb.delegate.controller.ControllerDelegateClass
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateMethodStepModel
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.psi.PsiClassMethodGroup
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.service.ServiceDelegateClass
import com.telsaria.ampsbb.delegate.steps.AutowireBeanStep
import com.telsaria.ampsbb.delegate.steps.DelegatePsiMethodStep
import com.telsaria.ampsbb.delegate.steps.ParamTransformerStep
import com.telsaria.ampsbb.delegate.steps.ReturnTypeTransformerStep
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.BeanInfoModel
import com.telsaria.ampsbb.service.BeanInfoSearcher
import com.telsaria.ampsbb.service.BeanType
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import kotlin.sequences.sequence

class BeanDelegateExtension: PsiClassSmartDelegationExtension() {

    override val group: ElementGroup = GROUP

    override val delegateClass: Class<BeanDelegateClass> = BeanDelegateClass::class.java

    /**
     * Returns null for input that is not a PsiClass, for classes that cannot be targets when
     * isTarget is set, for non-beans, and for beans whose resolved type is not BEAN.
     */
    override fun delegateElement(element: Any, isTarget: Boolean): DelegateElement? {
        if (element is PsiClass) {
            if (isTarget && !element.canBeTargetClass()) {
                return null
            }

            if (!BeanSearch.isBean(element)) {
                return null
            }

            val beanInfo = BeanInfoSearcher.getInstance(element.project).resolveBeanInfo(element)
            if (beanInfo.type == BeanType.BEAN) {
                return BeanDelegateClass(beanInfo)
            }
        }
        return null
    }

    override fun loadCandidates(context: DelegationContext, searchInLibraries: Boolean, isTarget: Boolean): List<DelegateElement> {
        val module = context.module
        // Library classes are searched only when searchInLibraries is set; otherwise the search
        // covers the module's own sources.
        val scope = if (searchInLibraries)
            GlobalSearchScope.moduleWithLibrariesScope(module)
        else
            GlobalSearchScope.moduleScope(module)

        val project = module.project
        val beanSearch = BeanSearch.getInstance(project)
        val beanNamingService = BeanNamingService.getInstance(project)
        val beanInfoSearcher = BeanInfoSearcher.getInstance(project)

        // The mappers are resolved through the same searcher but are appended after the filter
        // below, so they skip the BEAN-type and generated-class checks.
        val mapstructMappers = beanSearch.queryMapStructMappers(scope)
            .map { beanInfoSearcher.resolveBeanInfo(it) }

        // Each bean is offered as itself and also under its base classes and interfaces
        val projectBeans = beanSearch.queryAllBeans(scope)
            .flatMap { beanInfo ->
                sequence {
                    yield(beanInfo)
                    // Each supertype entry takes the default bean name for that class, or an empty
                    // string if there is none, and keeps the original bean's type; namedBean is
                    // passed on to the supertype lookup.
                    beanInfo.beanClass?.baseClassesAndInterfaces(beanInfo.namedBean)?.map { psiClass ->
                        BeanInfoModel(beanNamingService.getDefaultBeanName(psiClass) ?: "", psiClass, beanInfo.type)
                    }?.let { yieldAll(it) }
                }
            }
            .filter { it.type == BeanType.BEAN && it.beanClass?.isGenerated != true }

        return (projectBeans + mapstructMappers).run {
            // Target candidates are deduplicated by class because one supertype can come from
            // several beans; for example, two beans that implement one interface yield that
            // interface twice but produce only one target. Source candidates keep every entry,
            // duplicates included, and are built with the extra true flag.
            if (isTarget) {
                filter { it.beanClass?.canBeTargetClass() ?: false }
                    .distinctBy { it.beanClass }
                    .map { BeanDelegateClass(it) }
            } else {
                map { BeanDelegateClass(it, true) }
            }
        }.toList()
    }

    override fun isAcceptedAsSource(targetClass: Class<out DelegateElement>): Boolean {
        // Elements of these kinds may act as the source in a delegation where this extension
        // supplies the target.
        return targetClass in listOf(
            BeanDelegateClass::class.java,
            PsiClassMethodGroup::class.java,
            ServiceDelegateClass::class.java,
            ControllerDelegateClass::class.java,
            SpringApplicationDelegateClass::class.java
        )
    }

    override fun elementCreator(context: DelegationContext, isTarget: Boolean): List<SmartDelegationExtension.DelegateElementCreator> {
        // This extension adds no custom element creators; candidates come only from
        // loadCandidates.
        return emptyList()
    }

    override fun delegationSteps(mutableContext: MutableDelegateContext): Collection<DelegateStep> {
        val context = mutableContext.context

        // Both source and target must already be set and must be PsiDelegateClass; otherwise the
        // !! throws a NullPointerException or the cast throws a ClassCastException.
        val sourceElement = context.source!!.element as PsiDelegateClass
        val sourceClass = sourceElement.psiClass
        val targetClass = (context.target!!.element as PsiDelegateClass).psiClass

        val steps = mutableListOf<DelegateStep>()

        // A qualifier is produced only when the source is a BeanDelegateClass for a named bean; in
        // every other case it is null.
        val qualifier = (sourceElement as? BeanDelegateClass)?.beanInfo?.run {
            if (namedBean) beanName else null
        }

        val autowireBeanModel = createAutowireBeanModel(sourceClass, targetClass, qualifier)
        steps += AutowireBeanStep(mutableContext, autowireBeanModel)

        // Each method model gets one step from each of the three loops below, so two methods give
        // 1 + 2 + mapping steps + 2 + 2 steps.
        val methodModels = mutableContext.methodModels.keys

        for (method in methodModels) {
            steps += ParamTransformerStep(mutableContext, method)
        }

        steps.addAll(mappingSteps(mutableContext))

        for (method in methodModels) {
            steps += ReturnTypeTransformerStep(mutableContext, method)
        }

        for (method in methodModels) {
            // Each delegating method receives the same autowire model used by AutowireBeanStep, so
            // every generated method refers to that one injected bean.
            steps += DelegatePsiMethodStep(mutableContext, method, DelegateMethodStepModel(autowireBeanModel, anchor = context.anchor))
        }

        return steps
    }

    companion object {
        val GROUP = ElementGroup("Components", -50)
    }
}
