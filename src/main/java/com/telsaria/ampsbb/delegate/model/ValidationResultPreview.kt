/*
 * Preview carrying a method model and validation messages, with no text or group.
 */
package com.telsaria.ampsbb.delegate.model

import com.intellij.openapi.ui.ValidationInfo

class ValidationResultPreview(
    override val methodModel: DelegationMethodModel,
    override val validationInfo: List<ValidationInfo>
) : DelegateStep.Preview {
    override val text: String? = null
}
