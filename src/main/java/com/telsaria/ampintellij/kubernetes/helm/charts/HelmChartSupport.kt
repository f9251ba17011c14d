/*
 * Contract for chart-specific support, registered under EP_NAME: each implementation picks the
 * charts it matches and creates a configurable panel for them, while Info describes the service
 * and its repository aliases.
 */
package com.telsaria.ampintellij.kubernetes.helm.charts

import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.kubernetes.helm.repository.HelmRepository
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface HelmChartSupport {

    val id: String

    val title: String
        get() = id

    val info: Info

    fun createConfigurable(project: Project): HelmChartConfigurable

    fun matches(chart: HelmChartPsi): Boolean

    data class Info(
            val serviceId: String,
            val name: String,
            val repositoryAliases: List<String>,
            val home: String,
    ) {

        /**
         * Built lazily from the first alias only; null when the list is empty.
         */
        val repository: HelmRepository? by lazy {
            repositoryAliases.getOrNull(0)?.let { HelmRepository.create(it) }
        }

    }

    companion object {
        val EP_NAME = ExtensionPointName<HelmChartSupport>("com.telsaria.ampintellij.kubernetes.helmChart")
    }

}
