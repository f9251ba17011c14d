/*
 * Delegation context with only the source set, wrapping the given element; target stays null.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.intellij.openapi.module.Module

class DelegateToTargetContext(module: Module, source: DelegateElement) : DelegationContext(
        module = module,
        source = DelegateElementModel(source)
)
