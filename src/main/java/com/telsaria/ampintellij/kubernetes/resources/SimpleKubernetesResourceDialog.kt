/*
 * Dialog for resources that need only a name and location: it turns those two base properties into
 * a plain KubernetesResourceModel.
 */
package com.telsaria.ampintellij.kubernetes.resources

import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class SimpleKubernetesResourceDialog(
    project: Project,
    resource: KubernetesResourceEPBean,
    directory: VirtualFile?,
    helmChart: HelmChartPsi?
) : KubernetesResourceDialogBase<KubernetesResourceModel>(project, resource, directory, helmChart) {

    init {
        title = "Create ${resource.displayName}"
        setWidth(500)
        // init() comes last so that the title and width are already set when DialogWrapper builds
        // the dialog.
        init()
    }

    override fun getModel() = KubernetesResourceModel(nameProp.get(), locationProp.get())
}
