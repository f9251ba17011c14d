/*
 * Builds a combo box that lets the user choose a Kubernetes cluster resource and a Terraform
 * provider instance of one provider type, both read from a Terraform configuration. The init block
 * gathers cluster resources from every registered Kubernetes support and links each cluster to the
 * provider instance found for it. It then lists the clusters first, followed by providers not tied
 * to any cluster, or by a single "new provider" entry when there are none. The Row extension adds
 * the box to a UI DSL row. bindProviderAndCluster then keeps two observable properties and the
 * box's selection in step in both directions, and a shared flag stops each update from echoing
 * back.
 */
package com.telsaria.ampintellij.terraform.kubernetes.util.ui

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.terraform.kubernetes.provider.TerraformKubernetesSupportService
import com.telsaria.ampintellij.terraform.kubernetes.util.findProviderInstanceForCluster
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findResources
import com.telsaria.ampintellij.terraform.model.utils.findProviderName
import com.telsaria.ampintellij.terraform.model.utils.getProvidersByName
import com.telsaria.ampintellij.terraform.providers.TerraformProviderBean
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

class KubernetesTerraformProviderComboBox(
    private val tFConfiguration: TFConfiguration,
    private val providerBean: TerraformProviderBean,
    ) : ComboBox<KubernetesTerraformProviderComboBox.Item>(CollectionComboBoxModel<Item>()) {

    /**
     * Each entry carries an optional cluster and provider. Provider entries never have a cluster,
     * and Cluster entries have the provider that uses them, if any.
     */
    sealed interface Item {
        val cluster: TFResource?
        val provider: TFProvider?

        fun render(renderer: ColoredListCellRenderer<Item>)

        class Provider(
            val providerBean: TerraformProviderBean,
            override val provider: TFProvider?,
        ) : Item {
            override val cluster: TFResource? = null

            override fun render(renderer: ColoredListCellRenderer<Item>) {
                renderer.append("Defined in ")
                // A null provider marks a provider that is not yet defined, shown as "new" plus
                // the bean's display name. An existing provider is shown by its ref in italics.
                provider?.also { renderer.append(it.ref, SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES) } ?: renderer.append("new ${providerBean.displayName}")
                renderer.append(" provider")
                renderer.setIcon(providerBean.icon)
            }
        }

        class Cluster(
            override val cluster: TFResource,
            override val provider: TFProvider? = null,
        ) : Item {
            override fun render(renderer: ColoredListCellRenderer<Item>) {
                renderer.append(cluster.ref)
                provider?.also { renderer.append(" (used by ${it.ref} provider)", SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES) }
                renderer.setIcon(KubernetesIcons.kubernetes)
            }
        }
    }

    /**
     * The superclass was given a CollectionComboBoxModel, so this cast holds.
     */
    private val myModel = this.model as CollectionComboBoxModel<Item>

    private val myRenderer = object : ColoredListCellRenderer<Item>() {
        override fun customizeCellRenderer(
            list: JList<out Item>,
            value: Item?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean,
        ) {
            value?.render(this)
        }
    }

    init {
        this.swingPopup = false
        this.renderer = myRenderer
        val providerName = tFConfiguration.findProviderName(providerBean.source, providerBean.name)
        // toSet removes resources found by more than one support. associateBy keys the result by
        // ref, so when two resources share a ref, the last one wins.
        val clusters = TerraformKubernetesSupportService.getInstance().kubernetesSupport.flatMap {
            it.resource?.let { tFConfiguration.findResources(it) } ?: emptyList()
        }.toSet().associateBy { it.ref }
        // Clusters with no matching provider instance are left out of this map, so their items get
        // a null provider.
        val providersByCluster = clusters.mapNotNull { (clusterRef, resource) ->
            tFConfiguration.findProviderInstanceForCluster(providerBean, resource)?.let { clusterRef to it }
        }.toMap()
        val allProviders = tFConfiguration.getProvidersByName(providerName).toSet()
        val providersWithCluster = providersByCluster.values.toSet()
        // For example, with providers p1 and p2 where only p1 serves a cluster, unmatchedProviders
        // is {p2}.
        val unmatchedProviders = allProviders - providersWithCluster

        val data = mutableListOf<Item>()
        data.addAll(
            clusters.map { (clusterRef, cluster) ->
                Item.Cluster(cluster, providersByCluster[clusterRef])
            }.sortedByDescending {
                it.provider != null
            }
        )
        data.addAll(
            unmatchedProviders.map {
                Item.Provider(providerBean, it)
            }
        )
        // The "new provider" entry appears only when no provider of this name is left unbound to a
        // cluster. As a result, data is never empty and the first item is always selected.
        if (unmatchedProviders.isEmpty()) {
            data.add(Item.Provider(providerBean, null))
        }

        myModel.replaceAll(data)
        myModel.selectedItem = data.firstOrNull()
    }

    // select the item matching the cluster and provider refs, or nothing if none matches
    fun selectItem(provider: TFProvider?, cluster: TFResource?) {
        // Items are matched by ref, not by identity. A null provider matches only an item whose
        // provider is also null.
        val item = if (cluster != null) {
            myModel.items.filterIsInstance<Item.Cluster>().filter {
                it.cluster.ref == cluster.ref
            }.firstOrNull {
                it.provider?.ref == provider?.ref
            }
        }
        else {
            myModel.items.filterIsInstance<Item.Provider>().firstOrNull {
                it.provider?.ref == provider?.ref
            }
        }
        // If nothing matches, item is null and the selection is cleared.
        selectedItem = item
    }
}

fun Row.tfKubernetesProviderComboBox(
    tfModel: TFConfiguration,
    providerId: String
): Cell<KubernetesTerraformProviderComboBox> {
    // The non-null assertion throws if the id names no known provider.
    val bean = TerraformProviderService.getInstance().findProvider(providerId)!!
    val component = KubernetesTerraformProviderComboBox(tfModel, bean)
    return cell(component)
}

fun Cell<KubernetesTerraformProviderComboBox>.bindProviderAndCluster(
    providerProp: ObservableMutableProperty<TFProvider?>,
    clusterProp: ObservableMutableProperty<TFResource?>,
    initialValueFromComboBox: Boolean = true
): Cell<KubernetesTerraformProviderComboBox> {
    return applyToComponent {
        // Either the properties take the box's preselected item, or the box is set from the
        // properties' current values.
        if (initialValueFromComboBox) {
            (selectedItem as? KubernetesTerraformProviderComboBox.Item)?.let { item ->
                providerProp.set(item.provider)
                clusterProp.set(item.cluster)
            }
        } else {
            //Initial values for inputs
            this.selectItem(providerProp.get(), clusterProp.get())
        }

        // The flag stays true while one side is propagating, so the listeners that propagation
        // triggers return at once. Without it, selecting an item would set providerProp and fire
        // selectItem with the new provider and the old cluster. That could select a different item
        // or null before clusterProp is updated.
        val mutex = AtomicBoolean()
        providerProp.afterChange {
            if (mutex.compareAndSet(false, true)) {
               try {
                   this.selectItem(providerProp.get(), clusterProp.get())
               } finally {
                   // Resetting in finally keeps a thrown exception from leaving the flag set,
                   // which would block all later syncing.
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
                    // Provider is set before cluster. Both assignments run under the flag, so
                    // neither property listener reselects between them.
                    providerProp.set(it.provider)
                    clusterProp.set(it.cluster)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
}
