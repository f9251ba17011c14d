// Stand-in for the IntelliJ Platform's createSdkComboBox: an SDK combo box bound to a property.
package com.intellij.openapi.roots.ui.configuration

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.SdkTypeId
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel

/** The model's SDKs that pass both filters; choosing one sets the property, and setting the property selects it. */
fun createSdkComboBox(
    project: Project?,
    sdksModel: ProjectSdksModel,
    sdkProperty: ObservableMutableProperty<Sdk?>,
    creationSdkTypeId: String?,
    sdkTypeFilter: ((SdkTypeId) -> Boolean)? = null,
    sdkFilter: ((Sdk) -> Boolean)? = null,
): SdkComboBox {
    // Only the model's SDKs are listed in this stub, and project and creationSdkTypeId go unused,
    // whereas the platform's combo box also offers items for adding or downloading an SDK.
    val comboBox = SdkComboBox {
        sdksModel.sdks.filter { (sdkTypeFilter?.invoke(it.sdkType) ?: true) && (sdkFilter?.invoke(it) ?: true) }
    }
    val initial = sdkProperty.get()
    if (initial != null) comboBox.selectedItem = initial else sdkProperty.set(comboBox.selectedSdk)
    comboBox.addActionListener { if (sdkProperty.get() != comboBox.selectedSdk) sdkProperty.set(comboBox.selectedSdk) }
    sdkProperty.afterChange { if (comboBox.selectedSdk != it) comboBox.selectedItem = it }
    return comboBox
}
