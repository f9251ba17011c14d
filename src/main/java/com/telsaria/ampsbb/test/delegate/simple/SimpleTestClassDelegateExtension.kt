/*
 * Registers a PsiClass-based smart-delegation extension in its own group that offers no
 * candidates, steps, creators, method panel or element conversion. Its working parts are building
 * a method model and deciding source acceptance. Methods are cast to PsiClassDelegateMethod and
 * wrapped with their original return type. Only SimpleTestDelegateClass elements are accepted as
 * sources.
 */
package com.telsaria.ampsbb.test.delegate.simple

import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.ElementGroup
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.PsiClassSmartDelegationExtension
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel

class SimpleTestClassDelegateExtension : PsiClassSmartDelegationExtension() {

    companion object {
        /**
         * Shared group instance; SimpleTestClassDelegateClass passes it to its superclass, so the
         * elements and the extension report the same group.
         */
        val GROUP = ElementGroup("Classes", 400)
    }

    override val group: ElementGroup = GROUP

    override val delegateClass = SimpleTestClassDelegateClass::class.java

    override fun loadCandidates(
        context: DelegationContext,
        searchInLibraries: Boolean,
        isTarget: Boolean
    ): List<DelegateElement> {
        return emptyList()
    }

    override fun delegateElement(element: Any, isTarget: Boolean): Nothing? {
        return null
    }

    override fun methodPanel(state: DelegateDialogState): Nothing? {
        return null
    }

    override fun createDelegationMethodModel(context: DelegationContext, method: DelegateMethod): DelegationMethodModel {
        // Unchecked cast: any other DelegateMethod implementation throws ClassCastException here;
        // after it, method is smart-cast for the lines below.
        method as PsiClassDelegateMethod
        return SimpleTestClassDelegationMethodModel(
            method,
            PsiDelegationTypeModel(OriginalPsiTypeWrapper(method.returnPsiType))
        )
    }

    override fun delegationSteps(mutableContext: MutableDelegateContext): Collection<DelegateStep> {
        return emptyList()
    }

    override fun isAcceptedAsSource(targetClass: Class<out DelegateElement>): Boolean {
        // Compares Class objects exactly, so subclasses of SimpleTestDelegateClass are not
        // accepted.
        return targetClass == SimpleTestDelegateClass::class.java
    }

    override fun elementCreator(
        context: DelegationContext,
        isTarget: Boolean
    ): List<SmartDelegationExtension.DelegateElementCreator> {
        return emptyList()
    }
}
