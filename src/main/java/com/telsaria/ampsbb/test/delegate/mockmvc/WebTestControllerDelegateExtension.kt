/*
 * Plugs controllers into the delegation framework as sources only. Candidates are the main
 * module's controller beans, each wrapped in a WebTestControllerDelegateClass, and endpoint
 * methods become WebTestDelegateMethod entries. Listing methods walks every controller the wrapper
 * points to and then drops overridden ones. Targets, actions and delegation steps are all switched
 * off.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.ElementGroup
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.PsiClassSmartDelegationExtension
import com.telsaria.ampsbb.delegate.controller.ControllerDelegateExtension
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.MethodGroup
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.service.ControllerSearcher
import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.lang.jvm.JvmModifier
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

/**
 * Offers Spring controllers as delegation sources for web test classes.
 */
class WebTestControllerDelegateExtension : PsiClassSmartDelegationExtension() {

    override val group: ElementGroup = ControllerDelegateExtension.GROUP

    override val delegateClass: Class<WebTestControllerDelegateClass> = WebTestControllerDelegateClass::class.java

    /**
     * A target is never offered here. A source is wrapped only when ControllerSearcher recognises
     * the class as a controller; any other element gives null.
     */
    override fun delegateElement(element: Any, isTarget: Boolean) : DelegateElement? {
        if (element is PsiClass) {
            if (isTarget) {
                return null
            } else if (ControllerSearcher.isController(element)) {
                return WebTestControllerDelegateClass(element)
            }
        }
        return null
    }

    override fun loadCandidates(context: DelegationContext, searchInLibraries: Boolean, isTarget: Boolean): List<DelegateElement> {
        // When there is no main module there are no candidates. The searchInLibraries and isTarget
        // arguments are not used.
        val module = HModule.of(context.module).mainModule ?: return emptyList()

        return BeanSearch.getInstance(module.project)
                .queryControllers(module.moduleScope)
                .map { WebTestControllerDelegateClass(it) }
                .toList()
    }


    override fun delegateMethods(context: DelegationContext): List<DelegateMethod> {
        // Only wrapper sources get this custom walk; any other source falls back to the default
        // listing.
        if (context.source?.element is WebTestControllerDelegateClass) {
            val methods = mutableListOf<PsiClassDelegateMethod>()
            val wtcdc = context.source?.element as? WebTestControllerDelegateClass
            if (wtcdc != null) {
                // Pointers whose class no longer resolves are skipped. Each remaining controller
                // is passed as both class arguments to collectMethods, which fills methods.
                val classes = wtcdc.controllerPointers.mapNotNull { it.element }
                classes.onEach {
                    collectMethods(null, it, it, methods)
                }

                // The distinct declaring classes of the collected methods form the set in which
                // isOverridden checks each method.
                val classesHierarchy = methods.mapNotNull { (it as PsiClassDelegateMethod).psiMethod.containingClass }.distinct()
                return methods.filter { !isOverridden((it as PsiClassDelegateMethod).psiMethod, classesHierarchy) }
            } else {
                return emptyList()
            }
        } else {
            return super.delegateMethods(context)
        }
    }

    /**
     * Any method that is neither static nor a constructor qualifies, whatever its visibility and
     * whatever targetClass is.
     */
    override fun PsiMethod.isDelegatable(targetClass: PsiClass?): Boolean {
        return !this.isConstructor && !this.hasModifier(JvmModifier.STATIC)
    }

    /**
     * A method without endpoint info yields null. When a method has several infos, only the first
     * is used.
     */
    override fun psiClassDelegateMethod(group: MethodGroup?, sourceClass: PsiClass, psiMethod: PsiMethod): PsiClassDelegateMethod? {
        val info = EndpointsService
                .getInstance(psiMethod.project)
                .endpointInfos(psiMethod)
                .firstOrNull() ?: return null
        return WebTestDelegateMethod(group, sourceClass, psiMethod, info)
    }

    /**
     * Only WebTestDelegateClass is accepted as the counterpart target.
     */
    override fun isAcceptedAsSource(targetClass: Class<out DelegateElement>): Boolean {
        return targetClass == WebTestDelegateClass::class.java
    }

    /**
     * The extension is never a target, never appears in actions and contributes no delegation
     * steps.
     */
    override fun isAcceptedAsTarget(sourceClass: Class<out DelegateElement>?) = false

    override fun isAvailableInActions(isTarget: Boolean) = false

    override fun delegationSteps(mutableContext: MutableDelegateContext): Collection<DelegateStep> = emptyList<DelegateStep>()
}
