/*
 * Describes a Terraform Kafka topic resource and the dialog that edits it. The view model keeps
 * the cluster reference, topic name, partition count and replication factor as graph properties.
 * The panel binds one control to each property, and createResource copies their current values
 * into the new resource's attributes. The replication limit is derived from the selected cluster's
 * config block and feeds the spinner's upper bound. createConfigurable builds a dialog only when
 * it is handed this class's own view model.
 */
package com.telsaria.ampintellij.yc.terraform.data.kafka

import com.telsaria.ampdepl.ui.alignTextToLeft
import com.telsaria.ampdepl.ui.bindInt
import com.telsaria.ampdepl.ui.bindMax
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.hcl.TFHclArray
import com.telsaria.ampintellij.terraform.model.hcl.getBlocks
import com.telsaria.ampintellij.terraform.model.hcl.TFHclNumber
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.TerraformResourceReference
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import kotlin.math.min

class YCKafkaTopic: SimpleTerraformResource {
    class ConfigurableViewModel(
            tfConfiguration: TFConfiguration,
            fileName: String?,
            settings: TerraformConfigurableSettings)
        : TerraformResourceConfigurableViewModel(tfConfiguration, fileName, YCTFResourceTypes.MDB_KAFKA_TOPIC, "topic", settings) {
        val nameProp = graph.property("")
        val clusterProp = graph.property<TerraformReference?>(null)
        /**
         * The default of 16 equals the top of the partitions spinner range, 1..16.
         */
        val partitionsProp = graph.property(16)

        // Brokers per zone times zone count of the selected cluster, capped at 3
        val maxReplication = clusterProp.transform { clusterRef ->
            val clusterResource = (clusterRef as? TerraformResourceReference)?.resourceModel
            // Only the first "config" block is read. With no cluster, a non-resource reference or
            // no config block, both lookups below fall back to their defaults.
            val clusterConfig = clusterResource?.block?.getBlocks("config")?.firstOrNull()
            // A missing or non-numeric brokers_count counts as 1. For example, brokers_count 2
            // with one zone gives 2, while 2 with three zones gives 6, which is then capped to 3.
            val brokersPerHost = (clusterConfig?.getAttribute("brokers_count") as? TFHclNumber)?.value?.toInt() ?: 1
            // A missing zones array counts as 3 zones, so with no cluster selected the limit is
            // min(1 * 3, 3) = 3.
            val zones = (clusterConfig?.getAttribute("zones") as? TFHclArray)?.items?.size ?: 3
            min(brokersPerHost * zones, 3)
        }

        /**
         * Starts from the limit computed while clusterProp is still null, which is 3.
         */
        val replicationProp = graph.property(maxReplication.get())

        init {
            // Each change of the limit writes replicationProp's current value back into it. The
            // number itself is not clamped here.
            maxReplication.afterChange { replicationProp.set(replicationProp.get()) }
        }

        override fun createResource(): TFResource {
            return addResource {
                // The cluster is read once. When none is chosen, a null identifier is passed to
                // toExpr for cluster_id.
                val cluster = clusterProp.get()
                "cluster_id".toExpr(cluster?.identifier)
                "name".to(nameProp.get())
                "partitions".to(partitionsProp.get())
                "replication_factor".to(replicationProp.get())
            }
        }
    }

    class Configurable(project: Project, viewModel: ConfigurableViewModel): DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, viewModel) {
        override fun configurePanel(): (Panel.() -> Unit) = {
            row("Cluster:") {
                // Offers yandex mdb_kafka_cluster resources referenced through ".id", plus string
                // variables with the name kafka_cluster_id. The choice is bound to clusterProp.
                tfResourceComboBox(project, viewModel)
                        .addResourceType("yandex", "mdb_kafka_cluster", ".id")
                        .addVariables("string") { "kafka_cluster_id" }
                        .bindItem(viewModel.clusterProp, true).align(AlignX.FILL)
            }
            row("Topic name:") {
                textField().bindText(viewModel.nameProp).align(AlignX.FILL)
            }
            row("Partitions:") {
                spinner(1..16, 1).bindInt(viewModel.partitionsProp).alignTextToLeft().align(AlignX.FILL)
            }
            row("Replication factor:") {
                // The fixed range 1..3 matches the cap in maxReplication. bindMax also ties the
                // spinner's maximum to the derived limit.
                spinner(1..3, 1).bindInt(viewModel.replicationProp).bindMax(viewModel.maxReplication).alignTextToLeft().align(AlignX.FILL)
            }
        }
    }

    /**
     * Adds nothing and defers to the base class.
     */
    override fun isApplicable(resource: TFResource): Boolean {
        return super.isApplicable(resource)
    }

    /**
     * Returns the base class's children unchanged.
     */
    override fun getChildren(
            resource: TFResource,
            module: TFConfiguration
    ): List<TFConfigurationElement> {
        return super.getChildren(resource, module)
    }

    override fun createConfigurableViewModel(
            tfConfiguration: TFConfiguration,
            fileName: String?,
            settings: TerraformConfigurableSettings
    ): ConfigurableViewModel {
        return ConfigurableViewModel(tfConfiguration, fileName, settings)
    }

    override fun createConfigurable(
            project: Project,
            vm: TerraformResourceConfigurableViewModel
    ): Configurable? {
        // Any other view model type yields null, so no dialog is built for it.
        return (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }
    }
}
