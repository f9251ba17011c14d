/*
 * Supplies chart properties gathered from templates by delegating to the project's
 * HelmTemplateResolver, returning its getAllValuesFromTemplates map unchanged as the String-keyed
 * property map.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.psi

import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPropertiesProvider
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartProperty
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi

class TemplatesHelmPropertiesProvider : HelmChartPropertiesProvider {
    override fun getProperties(chart: HelmChartPsi): Map<String, HelmChartProperty> {
        return HelmTemplateResolver.getInstance(chart.project).getAllValuesFromTemplates(chart)
    }
}
