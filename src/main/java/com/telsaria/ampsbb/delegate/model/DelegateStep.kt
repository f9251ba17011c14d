/*
 * A step holds a mutable delegation context and produces previews, each with optional text, a
 * group defaulting to null, an optional method model and validation messages.
 */
package com.telsaria.ampsbb.delegate.model

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.intellij.openapi.ui.ValidationInfo

interface DelegateStep {

    val mutableContext: MutableDelegateContext

    fun delegate(): List<Preview>

    interface Preview {
        val text: String?
        val group: String?
            get() = null
        val methodModel: DelegationMethodModel?
        val validationInfo: List<ValidationInfo>
    }
}
