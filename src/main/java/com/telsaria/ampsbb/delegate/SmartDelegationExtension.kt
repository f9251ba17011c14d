/*
 * Declares the extension point through which each kind of delegate element plugs in, plus lookup
 * helpers over its registrations. Registered providers are ordered by their group's priority,
 * highest first, so every first-match lookup favours higher-priority providers. A provider wraps
 * raw objects as delegate elements, supplies candidates, settings and method panels, and turns a
 * mutable context into steps that the generator expands into previews.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegateComponent
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationTypeModel
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.ui.DelegateClassSettingsComponent
import com.intellij.openapi.extensions.ExtensionPointName

interface SmartDelegationExtension {
    companion object {
        private val EP_NAME = ExtensionPointName<SmartDelegationExtension>("com.telsaria.ampsbb.smartDelegateProvider")
        /**
         * Re-sorted on each call; sortedByDescending is stable, so providers with equal priority
         * keep registration order.
         */
        fun providers() = EP_NAME.extensions.sortedByDescending { it.group.priority }
        /**
         * Classes are compared by equality, so only a provider declaring exactly that class
         * matches; null never matches because delegateClass is non-null.
         */
        fun provider(delegateClass: Class<out DelegateElement>?) =
            providers().find { it.delegateClass == delegateClass }
        fun targetProvider(context: DelegationContext) = providers()
            .find { context.target?.element?.javaClass == it.delegateClass }

        /**
         * Returns the first non-null DelegateElement that a provider produces, in priority order,
         * or null when none accepts the object.
         */
        fun delegateClass(element: Any, isTarget: Boolean) = providers().firstNotNullOfOrNull {
            it.delegateElement(element, isTarget)
        }
    }

    val group: ElementGroup

    val delegateClass: Class<out DelegateElement>

    fun delegateElement(element: Any, isTarget: Boolean): DelegateElement?

    fun loadCandidates(
        context: DelegationContext,
        searchInLibraries: Boolean,
        isTarget: Boolean
    ): List<DelegateElement>

    fun delegateMethods(context: DelegationContext): List<DelegateMethod>

    /**
     * If this provider is able to delegate source to target element.
     */
    fun isAcceptedAsSource(targetClass: Class<out DelegateElement>): Boolean
    /**
     * If this provider can be used as target for an element of the given source class.
     */
    fun isAcceptedAsTarget(sourceClass: Class<out DelegateElement>?): Boolean

    fun settingsPanel(
        state: DelegateDialogState,
        isTarget: Boolean
    ): DelegateClassSettingsComponent?

    fun methodPanel(state: DelegateDialogState): DelegateMethodComponent?

    fun elementCreator(context: DelegationContext, isTarget: Boolean): List<DelegateElementCreator>

    /**
     * The generator concatenates each step's previews in this collection's iteration order.
     */
    fun delegationSteps(mutableContext: MutableDelegateContext): Collection<DelegateStep>

    fun createDelegationMethodModel(context: DelegationContext, method: DelegateMethod): DelegationMethodModel

    fun typeCandidates(
        context: DelegationContext,
        typeModel: DelegationTypeModel
    ): Collection<TypeWrapper>

    fun isAvailableInActions(isTarget: Boolean): Boolean

    interface DelegateElementCreator : DelegateComponent {
        fun createElement(createdElement: (DelegateElement) -> Unit)
    }
}
