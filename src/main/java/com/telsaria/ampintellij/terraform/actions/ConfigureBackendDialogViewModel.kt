/*
 * Holds the observable state for choosing and configuring a Terraform backend. It keeps the
 * registered backend extensions keyed by id, the selected one in typeProp, and a configurable view
 * model derived from that selection. Changing typeProp recomputes backendViewModelProp, which
 * reuses any view model already built for that id, so edits made for one backend are kept when the
 * user switches away and back.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.terraform.backends.TerraformBackendSupport
import com.telsaria.ampintellij.terraform.backends.TerraformBackendSupportEPBean
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.utils.getBackend
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project

class ConfigureBackendDialogViewModel(
    val project: Project,
    val tfConfiguration: TFConfiguration,
    val graph: PropertyGraph = PropertyGraph(),
) {

    val backendTypes = TerraformBackendSupportEPBean.EP_NAME.extensionList.associateBy { it.id }

    /**
     * Cache behind backendViewModelProp; a backend whose instance is not WithConfigurable yields
     * null and has no view model.
     */
    private val backendViewModels = mutableMapOf<String, TerraformBackendSupport.ConfigurableViewModel?>()

    /**
     * Starts on the configuration's current backend type, falling back to "local" when that type
     * is not registered; the !! throws if no "local" extension exists either.
     */
    val typeProp = graph.property<TerraformBackendSupportEPBean>(
        backendTypes[tfConfiguration.getBackend().type] ?: backendTypes["local"]!!
    )

    // One view model per backend id, created the first time that backend is selected
    val backendViewModelProp = typeProp.transform { bean ->
        backendViewModels.computeIfAbsent(bean.id) {
            (bean.instance as? TerraformBackendSupport.WithConfigurable)?.createViewModel(project, tfConfiguration)
        }
    }

    val type: TerraformBackendSupportEPBean
        get() = typeProp.get()

    val backendViewModel: TerraformBackendSupport.ConfigurableViewModel?
        get() = backendViewModelProp.get()
}
