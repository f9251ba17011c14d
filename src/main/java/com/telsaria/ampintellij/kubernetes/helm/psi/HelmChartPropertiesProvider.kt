/*
 * Defines an extension point through which plugins contribute named properties for a chart; the
 * companion merges the maps from every registered provider into one.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.intellij.openapi.extensions.ExtensionPointName

interface HelmChartPropertiesProvider {

    fun getProperties(chart: HelmChartPsi): Map<String, HelmChartProperty>

    companion object {

        val EP_NAME = ExtensionPointName.create<HelmChartPropertiesProvider>(
            "com.telsaria.ampintellij.kubernetes.helm.propertiesProvider"
        )

        fun getProperties(chart: HelmChartPsi): Map<String, HelmChartProperty> {
            // toMap keeps the last value for a repeated key, so if two providers both return
            // "image", the one later in the extension list wins.
            return EP_NAME.extensionList.flatMap { it.getProperties(chart).map { entry -> entry.key to entry.value } }.toMap()
        }
    }
}
