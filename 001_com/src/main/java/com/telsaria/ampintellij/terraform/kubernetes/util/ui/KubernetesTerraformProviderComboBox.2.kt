package com.telsaria.ampintellij.terraform.kubernetes.util.ui

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

fun Row.tfKubernetesProviderComboBox(
    tfModel: TFConfiguration,
    providerId: String
): Cell<KubernetesTerraformProviderComboBox> {
    // The provider id must be registered with TerraformProviderService; an unknown id throws a
    // NullPointerException here.
    val bean = TerraformProviderService.getInstance().findProvider(providerId)!!
    val component = KubernetesTerraformProviderComboBox(tfModel, bean)
    return cell(component)
}

fun Cell<KubernetesTerraformProviderComboBox>.bindProviderAndCluster(
    providerProp: ObservableMutableProperty<TFProvider?>,
    clusterProp: ObservableMutableProperty<TFResource?>,
    initialValueFromComboBox: Boolean = true
): Cell<KubernetesTerraformProviderComboBox> {
    // The combo box and the two properties are kept in sync both ways; initialValueFromComboBox
    // picks which side seeds the other.
    return applyToComponent {
        if (initialValueFromComboBox) {
            (selectedItem as? KubernetesTerraformProviderComboBox.Item)?.let { item ->
                providerProp.set(item.provider)
                // If nothing is selected yet, neither property is touched.
                clusterProp.set(item.cluster)
            }
        } else {
            //Initial values for inputs
            this.selectItem(providerProp.get(), clusterProp.get())
        }

        // Guards against feedback loops: a change coming from one side sets the flag, so the echo
        // it triggers on the other side is ignored. Only reentrancy on the same thread is blocked;
        // it is not a lock.
        val mutex = AtomicBoolean()
        providerProp.afterChange {
            if (mutex.compareAndSet(false, true)) {
               try {
                   // Both properties are read together, so changing only the provider reselects
                   // using the current cluster too.
                   this.selectItem(providerProp.get(), clusterProp.get())
               } finally {
                   // Reset in finally so an exception in selectItem cannot leave syncing switched
                   // off for good.
                   mutex.set(false)
               }
            }
        }
        clusterProp.afterChange {
            if (mutex.compareAndSet(false, true)) {
                try {
                    this.selectItem(providerProp.get(), clusterProp.get())
                } finally {
                    mutex.set(false)
                }
            }
        }


        //when selected in combo box, propagate to providerProp and clusterProp
        whenItemSelected {
            if (mutex.compareAndSet(false, true)) {
                try {
                    // Provider is set before cluster; listeners on providerProp see the old
                    // cluster value.
                    providerProp.set(it.provider)
                    clusterProp.set(it.cluster)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
}
