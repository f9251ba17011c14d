/*
 * Connects service classes to smart delegation by deciding which PsiClass values count as services
 * and listing candidate services from the module. It also builds the ordered steps that generate
 * the delegating code. delegateElement and loadCandidates both wrap matching classes as
 * ServiceDelegateClass. createDelegationMethodModel gives each delegated method a
 * ServiceDelegationMethodModel, whose transactional flags the method panel edits before
 * delegationSteps reads the models back from the mutable context. ServiceCreator lets the user
 * create a new target class in a dialog and hands it back through a callback.
 */
package com.telsaria.ampsbb.delegate.service

import com.telsaria.ampjpb.util.baseClassesAndInterfaces
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.action.bean.component.CreateComponentDialog
import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.DelegateMethodComponent
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.ElementGroup
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.PsiClassSmartDelegationExtension
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.bean.BeanDelegateClass
import com.telsaria.ampsbb.delegate.controller.ControllerDelegateClass
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.DelegateMethodStepModel
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel
import com.telsaria.ampsbb.delegate.steps.AutowireBeanStep
import com.telsaria.ampsbb.delegate.steps.DelegatePsiMethodStep
import com.telsaria.ampsbb.delegate.steps.ParamTransformerStep
import com.telsaria.ampsbb.delegate.steps.ReturnTypeTransformerStep
import com.telsaria.ampsbb.delegate.steps.ServiceStep
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringClassNameUtil
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.PsiClass
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

class ServiceDelegateExtension : PsiClassSmartDelegationExtension() {
    override val group: ElementGroup
        get() = GROUP

    override val delegateClass: Class<ServiceDelegateClass>
        get() = ServiceDelegateClass::class.java

    /**
     * Returns null for anything that is not a PsiClass, for a target candidate failing
     * canBeTargetClass, and for any class BeanSearch does not report as a service.
     */
    override fun delegateElement(element: Any, isTarget: Boolean): DelegateElement? {
        val pc = element as? PsiClass ?: return null
        if (isTarget && !pc.canBeTargetClass()) {
            return null
        }

        if (BeanSearch.isService(pc)) {
            return ServiceDelegateClass(pc)
        }
        return null
    }

    override fun createDelegationMethodModel(
        context: DelegationContext,
        method: DelegateMethod
    ): DelegationMethodModel {
        // Expects a PsiClassDelegateMethod; the return type model starts from the method's own PSI
        // return type, wrapped as the original type.
        return ServiceDelegationMethodModel(
            method as PsiClassDelegateMethod,
            PsiDelegationTypeModel(OriginalPsiTypeWrapper(method.returnPsiType))
        )
    }

    override fun loadCandidates(
        context: DelegationContext,
        searchInLibraries: Boolean,
        isTarget: Boolean
    ): List<DelegateElement> {
        // Each service in the module scope is expanded through baseClassesAndInterfaces(true), so
        // its supertypes are offered too. The target filter runs before that expansion, so it
        // tests only the services themselves and not the supertypes added afterwards. distinct
        // then drops classes reached from several services before they are wrapped.
        return BeanSearch.getInstance(context.project)
            .queryServices(context.module.moduleScope)
            .filter { !isTarget || it.canBeTargetClass() }
            .flatMap { it.baseClassesAndInterfaces(true) }
            .distinct()
            .map { ServiceDelegateClass(it) }
            .toList()
    }

    override fun isAcceptedAsSource(targetClass: Class<out DelegateElement>): Boolean {
        // Compares exact Class objects, so only these two element classes are accepted and their
        // subclasses are not.
        return targetClass in listOf(ServiceDelegateClass::class.java, ControllerDelegateClass::class.java)
    }

    /**
     * Step order matters: the autowire step comes first, then parameter transformers for every
     * method, then the mapping steps, then return type transformers. Last come the per-method
     * generation steps. The same autowireModel instance goes to AutowireBeanStep and to every
     * DelegatePsiMethodStep, so they share one injected-field description.
     */
    override fun delegationSteps(mutableContext: MutableDelegateContext): Collection<DelegateStep> {
        val context = mutableContext.context
        // Source and target must both be set and hold PsiDelegateClass elements, otherwise the
        // non-null assertions or casts throw.
        val sourceClass = (context.source!!.element as PsiDelegateClass).psiClass
        val targetClass = (context.target!!.element as PsiDelegateClass).psiClass
        val steps = mutableListOf<DelegateStep>()
        // A qualifier is passed only when the source element is a BeanDelegateClass whose beanInfo
        // is a named bean; in every other case it is null.
        val beanInfo = (context.source?.element as? BeanDelegateClass)?.beanInfo
        val qualifier = beanInfo?.takeIf { it.namedBean }?.beanName
        val autowireModel = createAutowireBeanModel(sourceClass, targetClass, qualifier)
        steps.add(AutowireBeanStep(mutableContext, autowireModel))
        for (method in mutableContext.methodModels.keys) {
            steps.add(ParamTransformerStep(mutableContext, method))
        }

        steps.addAll(mappingSteps(mutableContext))

        for (method in mutableContext.methodModels.keys) {
            steps.add(ReturnTypeTransformerStep(mutableContext, method))
        }
        val methods = mutableContext.methodModels.keys
        // For a service model, its ServiceStep is added directly before that method's
        // DelegatePsiMethodStep; other models get only the DelegatePsiMethodStep.
        for (method in methods) {
            if (method is ServiceDelegationMethodModel) {
                steps.add(ServiceStep(mutableContext, method))
            }
            steps.add(
                DelegatePsiMethodStep(
                    mutableContext, method, DelegateMethodStepModel(
                        autowireModel, anchor = context.anchor
                    )
                )
            )
        }

        return steps
    }

    override fun methodPanel(state: DelegateDialogState): DelegateMethodComponent =
        ServiceDelegateMethodComponent(state)

    /**
     * Creating a new service is offered only when picking a target; the source side gets no
     * creators.
     */
    override fun elementCreator(
        context: DelegationContext,
        isTarget: Boolean
    ): List<SmartDelegationExtension.DelegateElementCreator> =
        if (isTarget) listOf(ServiceCreator(context)) else emptyList()

    private inner class ServiceCreator(val context: DelegationContext) : SmartDelegationExtension.DelegateElementCreator {
        override val name: String = SpringBundle.message("create.service.or.component")

        override fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes) {
            textRenderer.append(name)
            textRenderer.icon = SpringIcons.BeanClasses.serviceIcon
        }

        override fun createElement(createdElement: (DelegateElement) -> Unit) {
            // Place the new class next to the selected element, or in the module directory otherwise
            val targetParent = (context.target?.element ?: context.source?.element).let {
                if (it is PsiDelegateClass) {
                    // Prefers the target element's directory over the source's, because the target
                    // is checked first.
                    return@let it.psiClass.containingFile.containingDirectory
                }
                // Reached when neither element is a PsiDelegateClass, including when both are
                // null; both assertions require a module directory and a PSI directory for it.
                ProjectUtil.guessModuleDir(context.module)!!.toPsiDir(context.project)!!
            }
            val dialog = CreateComponentDialog(context.project, targetParent!!)

            // The name comes from the source first, the reverse of the directory lookup above. For
            // a prefix of Order the dialog proposes OrderService, while a blank prefix keeps the
            // dialog's own name.
            val elementName = (context.source?.element ?: context.target?.element)?.name
            elementName?.let {
                val prefixName = SpringClassNameUtil.getPrefixName(it)
                if (prefixName.isNotBlank()) dialog.className = "${prefixName}Service"
            }
            val created = dialog.showAndGetResult()
            // A null result leaves the callback uncalled, so no element is reported.
            if (created != null) {
                createdElement.invoke(ServiceDelegateClass(created))
            }
        }
    }

    companion object {
        /**
         * ServiceDelegateClass passes this same instance to its superclass, so the extension and
         * its elements share one group.
         */
        val GROUP = ElementGroup("Services", 300)
    }
}
