/*
 * Plugs MyBatis mapper classes into smart delegation. delegateElement wraps a single PsiClass once
 * InjectionUtils confirms it is a mapper. loadCandidates asks BeanSearch for the mappers in the
 * context module's scope and wraps each of them. Both paths produce MyBatisDelegateClass instances
 * tied to the shared GROUP. The extension adds no delegation steps and no element creators, so
 * mappers can be picked here but not generated.
 */
package com.telsaria.ampsbb.delegate.repository

import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.ElementGroup
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.PsiClassSmartDelegationExtension
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.application.SpringApplicationDelegateClass
import com.telsaria.ampsbb.delegate.bean.BeanDelegateClass
import com.telsaria.ampsbb.delegate.controller.ControllerDelegateClass
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.MethodGroup
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiClassMethodGroup
import com.telsaria.ampsbb.delegate.service.ServiceDelegateClass
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

class MyBatisDelegateExtension : PsiClassSmartDelegationExtension() {
	override val group: ElementGroup
		get() = GROUP
	override val delegateClass: Class<MyBatisDelegateClass>
		get() = MyBatisDelegateClass::class.java

	/**
	 * Returns null for anything that is not a PsiClass and for any target request, so a class is
	 * wrapped only when it is requested as a non-target and passes the mapper check.
	 */
	override fun delegateElement(element: Any, isTarget: Boolean): DelegateElement? {
		val psiClass = element as? PsiClass ?: return null
		if (isTarget) return null

		return if (InjectionUtils.isMyBatisMapperClass(psiClass)) MyBatisDelegateClass(psiClass) else null
	}

	override fun loadCandidates(context: DelegationContext, searchInLibraries: Boolean, isTarget: Boolean): List<DelegateElement> {
		val bs = BeanSearch.getInstance(context.project)
		val scope = context.module.moduleScope
		// Each mapper found in the module scope gets a new wrapper, so an empty query result gives
		// an empty list.
		val repositories = bs.queryMyBatisMappers(scope)
		return repositories.map { psi -> MyBatisDelegateClass(psi) }
	}

	/**
	 * True only when the given class is exactly one of these five types; the check uses class
	 * equality, so subclasses of them are rejected.
	 */
	override fun isAcceptedAsSource(targetClass: Class<out DelegateElement?>): Boolean {
		return listOf(
				BeanDelegateClass::class.java,
				PsiClassMethodGroup::class.java,
				ServiceDelegateClass::class.java,
				ControllerDelegateClass::class.java,
				SpringApplicationDelegateClass::class.java
		).contains(targetClass)
	}

	override fun delegationSteps(mutableContext: MutableDelegateContext): Collection<DelegateStep> {
		return emptyList()
	}

	/**
	 * Mapper methods keep the plain PsiClassDelegateMethod wrapper, unlike the repository
	 * extension, which uses a dedicated subtype.
	 */
	override fun psiClassDelegateMethod(group: MethodGroup?, sourceClass: PsiClass, psiMethod: PsiMethod) =
			PsiClassDelegateMethod(group, sourceClass, psiMethod)

	override fun elementCreator(context: DelegationContext, isTarget: Boolean): List<SmartDelegationExtension.DelegateElementCreator> {
		return emptyList()
	}

	companion object {
		val GROUP = ElementGroup("MyBatis", 100)
	}
}
