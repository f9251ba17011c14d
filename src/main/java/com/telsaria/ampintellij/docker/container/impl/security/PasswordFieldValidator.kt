/*
 * Apply-time check for the password field. A blank or whitespace-only value gives the
 * empty-password error, and any other value containing a space gives the space error. Returning
 * null means the value is valid.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.ValidationInfoBuilder

internal object PasswordFieldValidator : (ValidationInfoBuilder, JBTextField) -> ValidationInfo? {

    override fun invoke(validationOnApply: ValidationInfoBuilder, it: JBTextField): ValidationInfo? {
        return when {
            // This check comes first, so "   " reports the empty error, not the space error.
            it.text.isBlank() ->
                validationOnApply.error(DockerBundle.message("docker.container.datasource.password.error.empty"))
            it.text.contains(" ") ->
                validationOnApply.error(DockerBundle.message("docker.container.datasource.password.error.space"))
            else -> null
        }
    }
}
