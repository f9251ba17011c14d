/*
 * Lets a Spring Boot application class act as a delegation target. delegateElement and
 * loadCandidates wrap matching PsiClass values in SpringApplicationDelegateClass. delegationSteps
 * builds the ordered step list that injects the source bean into that target. Every step shares
 * the same MutableDelegateContext, and the autowire model is built once and passed to both the
 * autowire step and each method's delegate step.
 */
package com.telsaria.ampsbb.delegate.application

import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.ElementGroup
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.PsiClassSmartDelegationExtension
import com.telsaria.ampsbb.delegate.bean.BeanDelegateClass
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateMethodStepModel
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.steps.AutowireBeanStep
import com.telsaria.ampsbb.delegate.steps.DelegatePsiMethodStep
import com.telsaria.ampsbb.delegate.steps.ParamTransformerStep
import com.telsaria.ampsbb.delegate.steps.ReturnTypeTransformerStep
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.psi.PsiClass

class SpringApplicationDelegateExtension : PsiClassSmartDelegationExtension() {
    override val group: ElementGroup = GROUP

    override val delegateClass: Class<SpringApplicationDelegateClass> = SpringApplicationDelegateClass::class.java

    companion object {
        val GROUP = ElementGroup("Spring Applications", -100)
    }

    override fun delegateElement(element: Any, isTarget: Boolean): DelegateElement? {
        return when (element) {
            is PsiClass -> when {
                // Only a target that BeanSearch reports as an application is wrapped; the same
                // class offered as a source yields null.
                isTarget && BeanSearch.isApplication(element) -> SpringApplicationDelegateClass(element)
                else -> null
            }
            else -> null
        }
    }

    /**
     * Rejecting every source type keeps this extension on the target side only.
     */
    override fun isAcceptedAsSource(targetClass: Class<out DelegateElement>) = false

    override fun delegationSteps(mutableContext: MutableDelegateContext): Collection<DelegateStep> {
        val context = mutableContext.context
        // Both ends must be non-null PsiDelegateClass instances; a null or another element type
        // throws here.
        val sourceClass = (context.source!!.element as PsiDelegateClass).psiClass
        val targetClass = (context.target!!.element as PsiDelegateClass).psiClass
        // A qualifier is set only when the source is a BeanDelegateClass whose bean is named;
        // otherwise it stays null.
        val qualifier = (context.source!!.element!! as? BeanDelegateClass)?.beanInfo?.run {
            return@run if (namedBean) beanName else null
        }
        val steps = ArrayList<DelegateStep>()
        val autowireModel = createAutowireBeanModel(sourceClass, targetClass, qualifier)
        steps.add(AutowireBeanStep(mutableContext, autowireModel))
        // Order matters: all parameter transformers come first, then the mapping steps, then the
        // return-type transformers, then the delegate methods, and each group loops over the same
        // methodModels keys.
        mutableContext.methodModels.keys.forEach { steps.add(ParamTransformerStep(mutableContext, it)) }
        steps.addAll(mappingSteps(mutableContext))
        mutableContext.methodModels.keys.forEach { steps.add(ReturnTypeTransformerStep(mutableContext, it)) }
        mutableContext.methodModels.keys.forEach {
            steps.add(
                    DelegatePsiMethodStep(mutableContext, it,
                            DelegateMethodStepModel(
                                    autowireModel,
                                    anchor = context.anchor
                            )
                    )
            )
        }
        return steps
    }

    /**
     * Searches only the module scope, ignores searchInLibraries and isTarget, and keeps only the
     * classes that canBeTargetClass accepts.
     */
    override fun loadCandidates(context: DelegationContext, searchInLibraries: Boolean, isTarget: Boolean): List<DelegateElement> =
            BeanSearch.getInstance(context.module.project).querySpringBootApplications(context.module.moduleScope)
                    .filter { it.canBeTargetClass() }
                    .map(::SpringApplicationDelegateClass)
                    .toList()
}
