/*
 * Declares a plugin extension point that lists a chart's template names; getInstance takes the
 * first registered implementation, or null when none is registered.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.intellij.openapi.extensions.ExtensionPointName

interface HelmTemplateResolverProvider {

    fun getAllTemplateNames(chart: HelmChartPsi): List<String>

    companion object {
        val EP_NAME: ExtensionPointName<HelmTemplateResolverProvider> = ExtensionPointName.create("com.telsaria.ampintellij.kubernetes.helm.templateResolverProvider")

        fun getInstance(): HelmTemplateResolverProvider? = HelmTemplateResolverProvider.EP_NAME.extensionList.firstOrNull()
    }
}
