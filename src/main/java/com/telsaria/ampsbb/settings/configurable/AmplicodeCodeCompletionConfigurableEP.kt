/*
 * Declares a configurable extension point bean and the extension point name through which settings
 * pages for code completion are contributed; EP_NAME is typed with the platform's
 * CodeCompletionConfigurableEP bean.
 */
package com.telsaria.ampsbb.settings.configurable

import com.intellij.application.options.CodeCompletionConfigurableEP
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.ConfigurableEP
import com.intellij.openapi.options.UnnamedConfigurable

@Suppress("UnstableApiUsage")
class AmplicodeCodeCompletionConfigurableEP: ConfigurableEP<UnnamedConfigurable>() {

    companion object {
        val EP_NAME: ExtensionPointName<CodeCompletionConfigurableEP> =
                ExtensionPointName("com.telsaria.ampsbb.codeCompletionConfigurable")
    }
}
