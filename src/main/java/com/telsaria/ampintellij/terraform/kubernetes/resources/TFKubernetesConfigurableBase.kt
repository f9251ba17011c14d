/*
 * Base dialog for Kubernetes resources that puts a cluster picker into the header and writes the
 * user's choice into the view model's provider and cluster properties.
 */
package com.telsaria.ampintellij.terraform.kubernetes.resources

import com.telsaria.ampintellij.terraform.kubernetes.util.ui.bindProviderAndCluster
import com.telsaria.ampintellij.terraform.kubernetes.util.ui.tfKubernetesProviderComboBox
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row

abstract class TFKubernetesConfigurableBase<T : TFKubernetesConfigurableViewModelBase> constructor(project: Project, viewModel: T) :
    DialogTerraformResourceConfigurable<T>(project, viewModel) {

    /**
     * The header shows the cluster picker first, then the file name row, then whatever the parent
     * class adds.
     */
    override fun configureHeaderPanel(panel: Panel) {
        panel.providersRow()
        tfFileNameRow(panel)
        super.configureHeaderPanel(panel)
    }

    /**
     * Binding to providerProp and clusterProp is what lets findOrCreateProvider see the user's
     * choice.
     */
    protected fun Panel.providersRow(): Row {
        return row("Kubernetes Cluster:") {
            tfKubernetesProviderComboBox(viewModel.tfConfiguration, viewModel.resourceType.providerId).align(AlignX.FILL)
                .bindProviderAndCluster(viewModel.providerProp, viewModel.clusterProp)
        }
    }


}
