/*
 * Delegation context with only the target set, wrapping the given element; source stays null.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.intellij.openapi.module.Module

class DelegateIntoSourceContext(module: Module, target: DelegateElement) : DelegationContext(
        module = module, target =
    DelegateElementModel(target)
)
