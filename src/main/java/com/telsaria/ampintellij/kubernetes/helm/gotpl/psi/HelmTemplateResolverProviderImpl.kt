/*
 * Implements the chart-level template-name lookup by delegating to the HelmTemplateResolver
 * instance of the chart's project, with no filtering added here.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.psi

import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmTemplateResolverProvider

class HelmTemplateResolverProviderImpl: HelmTemplateResolverProvider {
    override fun getAllTemplateNames(chart: HelmChartPsi): List<String> {
        return HelmTemplateResolver.getInstance(chart.project).getAllTemplateNames(chart)
    }
}
