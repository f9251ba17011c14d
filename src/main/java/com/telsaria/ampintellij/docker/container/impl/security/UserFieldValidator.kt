/*
 * Apply-time check for the user field. A blank or whitespace-only value gives the empty-user
 * error, and any other value containing a space gives the space error. Returning null means the
 * value is valid.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.ValidationInfoBuilder

internal object UserFieldValidator : (ValidationInfoBuilder, JBTextField) -> ValidationInfo? {

    override fun invoke(validationOnApply: ValidationInfoBuilder, it: JBTextField): ValidationInfo? {
        return when {
            it.text.isBlank() ->
                validationOnApply.error(DockerBundle.message("docker.container.datasource.user.error.empty"))
            // Only the space character is tested, so "ad min" fails while a name with a tab inside
            // passes.
            it.text.contains(" ") ->
                validationOnApply.error(DockerBundle.message("docker.container.datasource.user.error.space"))
            else -> null
        }
    }
}
