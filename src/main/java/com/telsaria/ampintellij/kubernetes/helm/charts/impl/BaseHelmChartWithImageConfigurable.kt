/*
 * Provides a base Helm chart form that puts a Docker image picker above the chart's main content.
 * When chart metadata changes, the init hook works out a default image reference from the chart's
 * "images" annotation or app version. It then stores that reference in the image property, which
 * the combo box is bound to. Chart loading and image loading are tracked as separate flags, and
 * their combination disables the main content while either is in progress.
 */
package com.telsaria.ampintellij.kubernetes.helm.charts.impl

import com.fasterxml.jackson.core.type.TypeReference
import com.telsaria.ampintellij.docker.util.ui.bindItem
import com.telsaria.ampintellij.docker.util.ui.bindLoading
import com.telsaria.ampintellij.docker.util.ui.dockerImageComboBox
import com.telsaria.ampintellij.kubernetes.KubernetesBundle
import com.telsaria.ampintellij.kubernetes.helm.repository.ChartMetadata
import com.telsaria.ampintellij.kubernetes.helm.repository.ChartRepositoryIndex
import com.telsaria.ampintellij.kubernetes.helm.repository.HelmAnnotations
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.and
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.observable.util.or
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel

abstract class BaseHelmChartWithImageConfigurable(
    private val dockerImageName: String,
    private val dockerImagePrefix: String,
    private val dockerImageTitle: String,
    project: Project
) : BaseHelmChartConfigurable(project) {
    /**
     * Last computed default reference; null until chart metadata first changes.
     */
    protected var defaultImage: String? = null

    protected val imageProp: GraphProperty<String> = graph.property("")

    protected val imageLoadingProp: GraphProperty<Boolean> = graph.property(false)
    protected val loadingProp: ObservableProperty<Boolean> = chartLoadingProp or imageLoadingProp

    init {
        chartMetadataProp.afterChange { chartMetadata ->
            val images = chartMetadata?.annotations?.get("images")?.let {
                // Null metadata or a missing annotation yields an empty list, so the tag falls
                // back to the app version or "latest".
                ChartRepositoryIndex.mapper.readValue(it, object : TypeReference<List<HelmAnnotations.Image>>() {})
            }.orEmpty()

            // Tag of the matching image from the chart annotation, else the chart's app version
            val defaultImageTag = images.find { it.name == dockerImageName }
                ?.image?.substringAfterLast(':')
                ?: chartMetadata?.appVersion
                ?: "latest"

            // E.g. prefix "repo/app" with annotated image "repo/app:1.2.3" gives "repo/app:1.2.3".
            // With no matching image and no app version it gives "repo/app:latest".
            defaultImage = "$dockerImagePrefix:$defaultImageTag"
            // Replaces whatever the user picked each time metadata changes.
            imageProp.set(defaultImage ?: "")
        }
    }

    override fun setLoadingState(loading: Boolean) {
        chartLoadingProp.set(loading)
    }

    override fun setChartMetadata(chartMetadata: ChartMetadata?) {
        chartMetadataProp.set(chartMetadata)
    }

    override fun createPanel(dialog: HDialogWrapper): DialogPanel {
        return panel {
            row(KubernetesBundle.title("helm.common.image")) {
                dockerImageComboBox(project, dockerImagePrefix, dockerImageTitle)
                    .bindItem(imageProp)
                    .bindLoading(imageLoadingProp)
                    .enabledIf(!chartLoadingProp and !imageLoadingProp)
                    .align(AlignX.FILL)
            }.enabledIf(!chartLoadingProp)
            // Main content stays disabled until both chart and image loading finish.
            panel(mainContentPane(dialog)).enabledIf(!loadingProp)
        }
    }
}
