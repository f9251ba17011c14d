/*
 * Lets a user configure a managed Kafka cluster in a multi-step wizard and turns the choices into
 * a Terraform resource. ConfigurableViewModel keeps observable properties for the cluster,
 * network, host and coordination-service settings. Listeners keep the ZooKeeper/KRaft choice and
 * its preset consistent with the chosen version. Configurable builds the wizard steps and binds
 * each control to those properties. createResource reads the properties and emits the cluster
 * resource with nested config blocks, plus locals and an output for the host address; getChildren
 * finds topic, user and connector resources that point at a cluster.
 */
package com.telsaria.ampintellij.yc.terraform.data.kafka

import com.telsaria.ampdepl.ui.alignTextToLeft
import com.telsaria.ampdepl.ui.bindInt
import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampdepl.util.bindElements
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findResources
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.model.hasReference
import com.telsaria.ampintellij.terraform.model.hcl.TFHclNumber
import com.telsaria.ampintellij.terraform.model.hcl.TFHclString
import com.telsaria.ampintellij.terraform.model.hcl.tfArray
import com.telsaria.ampintellij.terraform.model.hcl.tfExpr
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.resources.configurable.WizardTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.ui.TerraformResourceCellRenderer
import com.telsaria.ampintellij.terraform.util.ui.TerraformResourceComboBoxCellEditor
import com.telsaria.ampintellij.terraform.util.ui.addEmptyItem
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.yc.configs.YCKafkaConfig
import com.telsaria.ampintellij.yc.configs.YCResourcePreset
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.telsaria.ampintellij.yc.terraform.utils.findOrCreateDefaultNetwork
import com.telsaria.ampintellij.yc.terraform.utils.findOrCreateDefaultSubnet
import com.telsaria.ampintellij.yc.ui.utils.ycResourcePresetsRows
import com.telsaria.ampintellij.yc.utils.ycZonesList
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.ide.wizard.Step
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.and
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.observable.util.operation
import com.intellij.openapi.observable.util.or
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.ui.BooleanTableCellEditor
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.table.TableView
import com.intellij.util.text.SemVer
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import javax.swing.JTable

/**
 * Resource type entry point: it creates the view model with a freshly loaded Kafka config, wraps
 * that view model in the wizard, and reports dependent resources.
 */
class YCKafkaCluster : SimpleTerraformResource {
    /**
     * Passes the Kafka cluster resource type and the default name "kafka" to the base class, and
     * holds every wizard value as a graph property.
     */
    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings,
        val ycKafkaConfig: YCKafkaConfig
    ) : TerraformResourceConfigurableViewModel(
        tfConfiguration, fileName,
        YCTFResourceTypes.MDB_KAFKA_CLUSTER, "kafka",
        settings
    ) {
        companion object {
            /**
             * Version thresholds: versions below 4.0 allow ZooKeeper, and versions from 3.6 allow
             * KRaft, so versions 3.6 to 3.x allow both.
             */
            val SEMVER_3_6 = SemVer.parseFromText("3.6.0")!!
            val SEMVER_4_0 = SemVer.parseFromText("4.0.0")!!
        }

        // Cluster Settings
        val nameProp: GraphProperty<String> = graph.property(tfName)
        /**
         * Holds "PRODUCTION" or "PRESTABLE", set by the environment radio buttons.
         */
        val envProp: GraphProperty<String?> = graph.property("PRODUCTION")
        /**
         * Version ids are in major.minor form, because the checks below append ".0" before
         * parsing, e.g. "3.5" becomes "3.5.0".
         */
        val versionProp: GraphProperty<String> = graph.property(ycKafkaConfig.defaultVersion ?: "")
        val schemaRegistryProp: GraphProperty<Boolean> = graph.property(false)
        val restApiProp: GraphProperty<Boolean> = graph.property(false)
        val kafkaUiProp: GraphProperty<Boolean> = graph.property(false)

        //Network Settings
        val networkProp: GraphProperty<TerraformReference?> = graph.property(null)

        /**
         * The table columns change subnet and enabled in place. A null subnet means a default
         * subnet for that zone is found or created when the resource is generated.
         */
        data class ZoneSubnet(
            val zone: String,
            var subnet: TerraformReference? = null,
            var enabled: Boolean = true
        )

        /**
         * Starts with one enabled row per zone in ycZonesList.
         */
        val zoneSubnetsProp: GraphProperty<List<ZoneSubnet>> =
            graph.property(ycZonesList.map { ZoneSubnet(it) })
        val publicAccessProp: GraphProperty<Boolean> = graph.property(false)
        //Host settings
        val hostPerZoneProp: GraphProperty<Int> = graph.property(1)
        val hostsPresetProp: GraphProperty<YCResourcePreset?> = graph.property(ycKafkaConfig.defaultPreset)
        val diskTypeProp: GraphProperty<String?> = graph.property(ycKafkaConfig.defaultResources?.diskTypeId)
        /**
         * Falls back to 32 GB when the config gives no default disk size.
         */
        val diskSizeProp: GraphProperty<Int> = graph.property(ycKafkaConfig.defaultResources?.diskSizeGb ?: 32)

        /**
         * Total broker count is enabled zones times brokers per zone, e.g. 3 enabled zones × 1 =
         * 3, or 2 × 2 = 4. It gates the coordination step and its blocks.
         */
        val hostsCountProp: ObservableProperty<Int> =
            zoneSubnetsProp.operation(hostPerZoneProp) { zones, hosts -> zones.count { it.enabled } * hosts }

        /**
         * True when the version is below 4.0, e.g. "3.9" gives true and "4.0" gives false.
         */
        val zookeeperAvailable = versionProp.transform { SEMVER_4_0.isGreaterThan(SemVer.parseFromText("$it.0")!!) }
        /**
         * True when the version is 3.6 or later, e.g. "3.5" gives false and "3.6" gives true.
         */
        val kraftAvailable = versionProp.transform { SemVer.parseFromText("$it.0")!!.isGreaterOrEqualThan(SEMVER_3_6) }
        /**
         * The initial choice is ZooKeeper only if the default version lacks KRaft. Later version
         * changes are handled by the listeners in init.
         */
        val useZookeeperProp: GraphProperty<Boolean> = graph.property(!kraftAvailable.get())
        val useBrokerForKraftProp: GraphProperty<Boolean> = graph.property(false)
        /**
         * Starts null and is filled by selectCoordinationServicePreset during init.
         */
        val coordinationServicePresetProp: GraphProperty<YCResourcePreset?> = graph.property(null)

        /**
         * When a version change removes one option, the listeners force the other one: moving to
         * 4.0 sets KRaft, and moving to 3.5 sets ZooKeeper. Where both are allowed, the user's
         * choice is kept.
         */
        init {
            zookeeperAvailable.afterChange {
                if (!it) {
                    useZookeeperProp.set(false)
                }
            }
            kraftAvailable.afterChange {
                if (!it) {
                    useZookeeperProp.set(true)
                }
            }
            // Picks an initial preset now, then picks again on each toggle, because ZooKeeper and
            // KRaft hosts have separate preset lists.
            selectCoordinationServicePreset()
            useZookeeperProp.afterChange {
                selectCoordinationServicePreset()
            }
        }

        /**
         * Looks up the host-type config for "zookeeper" or "kraft"; the !! means both keys must
         * exist in the Kafka config. It keeps the current preset if its id is in the new list,
         * otherwise takes the config's default preset, otherwise the first one. The result is null
         * if the list is empty.
         */
        private fun selectCoordinationServicePreset() {
            val hostType = if (useZookeeperProp.get()) "zookeeper" else "kraft"
            val config = ycKafkaConfig.hostTypes[hostType]!!
            val currentPreset = coordinationServicePresetProp.get()
            val newPreset = config.presets.firstOrNull { it.presetId == currentPreset?.presetId }
                ?: config.presets.firstOrNull { it.presetId == config.defaultResources?.presetId }
                ?: config.presets.firstOrNull()
            coordinationServicePresetProp.set(newPreset)
        }

        /**
         * Emits the cluster resource, then a local for its address, a local for its port, and an
         * output joining the two.
         */
        override fun createResource(): TFResource? {
            // If no network is chosen, the network id is an expression referencing the id field of
            // a default network that is found or created.
            val cluster = addResource {
                "name".to(nameProp.get())
                "environment".to(envProp.get())
                "network_id".toExpr((networkProp.get()?.identifier
                    ?: findOrCreateDefaultNetwork().getFieldRef("id")))

                // Only enabled zones are used. The same filtered list feeds both subnet_ids and
                // zones, so their order matches.
                val zoneSubnets = zoneSubnetsProp.get().filter { it.enabled }
                "subnet_ids".to(tfArray(zoneSubnets.map {
                    // Each zone without an explicit subnet gets a reference to the id of its
                    // default subnet.
                    tfExpr(it.subnet?.identifier
                        ?: findOrCreateDefaultSubnet(it.zone).getFieldRef("id"))
                }))

                // brokers_count below takes the per-zone value, not the total hosts count.
                addBlock("config") {
                    "version".to(versionProp.get())
                    "brokers_count".to(hostPerZoneProp.get())
                    "zones".to(tfArray(zoneSubnets.map { TFHclString.of(it.zone) }))
                    "assign_public_ip".to(publicAccessProp.get())
                    "schema_registry".to(schemaRegistryProp.get())

                    addBlock("rest_api") {
                        "enabled".to(restApiProp.get())
                    }
                    addBlock("kafka_ui") {
                        "enabled".to(kafkaUiProp.get())
                    }

                    // The broker preset, disk type and disk size come from the Hosts step.
                    addBlock("kafka") {
                        addBlock("resources") {
                            "resource_preset_id".to(hostsPresetProp.get()?.presetId)
                            "disk_type_id".to(diskTypeProp.get())
                            "disk_size".to(diskSizeProp.get())
                        }
                    }

                    // A single-host cluster gets no coordination block, e.g. 1 zone × 1 broker.
                    if(hostsCountProp.get() > 1) {
                        // ZooKeeper needs both version support and the user's choice. If ZooKeeper
                        // is chosen but the version lacks it, control falls to the KRaft branch.
                        if(zookeeperAvailable.get() && useZookeeperProp.get()) {
                            addBlock("zookeeper") {
                                addBlock("resources") {
                                    "resource_preset_id".to(coordinationServicePresetProp.get()?.presetId)
                                    "disk_type_id".to("network-ssd")
                                    "disk_size".to(20)
                                }
                            }
                        } else if (!(hostsCountProp.get() == 3 && useBrokerForKraftProp.get())) {
                            // The KRaft block is skipped only when there are exactly 3 hosts and
                            // brokers host KRaft. With 2 zones × 2 = 4 hosts, the block is written
                            // whatever the checkbox says. Both coordination blocks use fixed
                            // network-ssd disks of 20.
                            addBlock("kraft") {
                                addBlock("resources") {
                                    "resource_preset_id".to(coordinationServicePresetProp.get()?.presetId)
                                    "disk_type_id".to("network-ssd")
                                    "disk_size".to(20)
                                }

                            }
                        }
                    }
                }
            }
            // The escaped dollar signs keep a literal ${...} in the string, so Terraform fills in
            // the cluster id when it evaluates the local.
            addLocal("${cluster.name}_master_fqdn", TFHclString.of("c-\${${cluster.ref}.id}.rw.mdb.yandexcloud.net"))
            // Fixed port that the output combines with the host name.
            addLocal("${cluster.name}_port", TFHclNumber.of(9091))

            // The output reads as "<fqdn>:<port>", built from the two locals above.
            addOutput(
                "${cluster.name}_host",
                TFHclString.of("\${local.${cluster.name}_master_fqdn}:\${local.${cluster.name}_port}")
            )
            return cluster
        }
    }

    /**
     * Binds each wizard control to a view-model property; the values are read back when the
     * resource is generated.
     */
    class Configurable(
        project: Project,
        viewModel: ConfigurableViewModel
    ) : WizardTerraformResourceConfigurable<ConfigurableViewModel>(project, viewModel) {
        /**
         * The table edits the same ZoneSubnet objects that zoneSubnetsProp holds, via
         * bindElements.
         */
        private val zoneSubnetsTable: TableView<ConfigurableViewModel.ZoneSubnet> =
            ZoneSubnetsTable(project, viewModel).bindElements(viewModel.zoneSubnetsProp)

        /**
         * The steps are main, network, hosts and coordination. The last step shows only for more
         * than one host, matching the condition in createResource.
         */
        override fun getDialog(): AbstractWizard<Step> = createWizard {
            mainStep {
                row("Cluster name:") {
                    textField().bindText(viewModel.nameProp)
                        .align(AlignX.FILL)
                }
                buttonsGroup {
                    row("Environment:") {
                        radioButton("Production")
                            .bindValue(viewModel.envProp, "PRODUCTION")
                        radioButton("Pre-stable")
                            .bindValue(viewModel.envProp, "PRESTABLE")
                    }
                }
                row("Version:") {
                    // Lists only non-deprecated versions and drops entries without an id.
                    val versions = viewModel.ycKafkaConfig.availableVersions
                        .filter { !it.deprecated }
                        .mapNotNull { it.id }
                    comboBox(versions)
                        .bindItem(viewModel.versionProp)
                }
                row {
                    checkBox("Enable schema registry")
                        .bindSelected(viewModel.schemaRegistryProp)
                }
                row {
                    checkBox("Enable Kafka REST API")
                        .bindSelected(viewModel.restApiProp)
                }
                row {
                    checkBox("Enable Kafka UI")
                        .bindSelected(viewModel.kafkaUiProp)
                }
            }
            step {
                row("Network:") {
                    // Offers network resources, string variables and an empty item labelled
                    // default; the empty item stands for null, which means a default network.
                    tfResourceComboBox(project, viewModel)
                        .addResourceType("yandex", "vpc_network", ".id")
                        .addVariables("string") { "network_id" }
                        .addEmptyItem(YCTerraformBundle.message("default"))
                        .bindItem(viewModel.networkProp)
                        .align(AlignX.FILL)
                }
                group("Availability Zones Placement") {
                    row {
                        cell(JBScrollPane(zoneSubnetsTable))
                            .align(AlignX.FILL)
                    }
                }.topGap(TopGap.NONE)
                row {
                    checkBox("Public access")
                        .bindSelected(viewModel.publicAccessProp)
                }
            }
            step {
                group("Hosts") {
                    row("Number of brokers in zone:") {
                        // Brokers per zone range from 1 to 32, in steps of 1.
                        spinner(1..32, 1)
                            .alignTextToLeft()
                            .bindInt(viewModel.hostPerZoneProp)
                            .align(AlignX.FILL)

                    }
                    // Sets the broker preset, disk type and disk size that the kafka resources
                    // block uses.
                    ycResourcePresetsRows(viewModel.ycKafkaConfig.presets) {
                        bindPreset(viewModel.hostsPresetProp)
                        bindDiskType(viewModel.diskTypeProp)
                        bindDiskSize(viewModel.diskSizeProp)
                    }
                }
            }
            step {
                group("Cluster Settings") {
                    buttonsGroup {
                        row("Coordination service:") {
                            // Both radio buttons show only when both services are allowed;
                            // otherwise the init listeners have already forced the value.
                            radioButton("KRaft")
                                .bindValue(viewModel.useZookeeperProp, false)
                            radioButton("ZooKeeper")
                                .bindValue(viewModel.useZookeeperProp, true)
                        }
                            .visibleIf(viewModel.kraftAvailable.and(viewModel.zookeeperAvailable))
                        // Shows only when KRaft would be used and there are exactly 3 hosts, the
                        // one case where createResource can skip the KRaft block.
                        row {
                            checkBox("Use broker hosts for KRaft")
                                .bindSelected(viewModel.useBrokerForKraftProp)
                        }.visibleIf(
                            viewModel.useZookeeperProp.not().or(viewModel.zookeeperAvailable.not())
                                .and(viewModel.hostsCountProp.transform { it == 3 })
                        )
                        // Both preset groups bind the same property. The init listener swaps it to
                        // a preset from the matching list whenever the choice changes.
                        group("ZooKeeper Host Settings") {
                            ycResourcePresetsRows(viewModel.ycKafkaConfig.hostTypes["zookeeper"]?.presets ?: emptyList(), true) {
                                bindPreset(viewModel.coordinationServicePresetProp)
                            }
                        }.visibleIf(viewModel.useZookeeperProp.or(viewModel.kraftAvailable.not())).topGap(TopGap.NONE)
                        // Shows exactly when createResource would write a kraft block, e.g. hidden
                        // for 3 hosts with the broker checkbox set.
                        group("KRaft Host Settings") {
                            ycResourcePresetsRows(viewModel.ycKafkaConfig.hostTypes["kraft"]?.presets ?: emptyList(), true) {
                                bindPreset(viewModel.coordinationServicePresetProp)
                            }
                        }.visibleIf(
                            viewModel.useZookeeperProp.not().or(viewModel.zookeeperAvailable.not())
                                .and(
                                    viewModel.hostsCountProp.transform { it != 3 }
                                        .or(viewModel.useBrokerForKraftProp.not())
                                )
                        ).topGap(TopGap.NONE)
                    }
                }

            }.visibleIf(viewModel.hostsCountProp.transform { it > 1 })

        }

        /**
         * Shows one row per zone, with an enabled checkbox, a read-only zone name and a subnet
         * picker.
         */
        class ZoneSubnetsTable(
            private val project: Project,
            private val viewModel: ConfigurableViewModel
        ) : TableView<ConfigurableViewModel.ZoneSubnet>() {
            val enabledColumn = object : ColumnInfo<ConfigurableViewModel.ZoneSubnet, Boolean>("") {
                override fun getWidth(table: JTable?) = 20

                override fun valueOf(item: ConfigurableViewModel.ZoneSubnet): Boolean = item.enabled

                override fun isCellEditable(item: ConfigurableViewModel.ZoneSubnet): Boolean = true

                // A null value from the editor counts as disabled.
                override fun setValue(item: ConfigurableViewModel.ZoneSubnet, value: Boolean?) {
                    item.enabled = value ?: false
                }

                override fun getEditor(item: ConfigurableViewModel.ZoneSubnet): BooleanTableCellEditor {
                    return BooleanTableCellEditor()
                }

                override fun getRenderer(item: ConfigurableViewModel.ZoneSubnet): BooleanTableCellRenderer {
                    return BooleanTableCellRenderer()
                }
            }
            val zoneColumn = object : ColumnInfo<ConfigurableViewModel.ZoneSubnet, String>("Availability Zone") {
                override fun getWidth(table: JTable?) = 150
                override fun valueOf(item: ConfigurableViewModel.ZoneSubnet) = item.zone

                override fun isCellEditable(item: ConfigurableViewModel.ZoneSubnet) = false
            }
            /**
             * The editor and renderer are created once, on first use, and shared by every row.
             */
            val subnetColumn =
                object : ColumnInfo<ConfigurableViewModel.ZoneSubnet, TerraformReference?>("Subnet") {
                    // Subnet choices are subnet resources, string variables and an empty item
                    // labelled default, which stands for null.
                    private val myEditor: TerraformResourceComboBoxCellEditor by lazy {
                        TerraformResourceComboBoxCellEditor(project, viewModel)
                            .addResourceType("yandex", "vpc_subnet", ".id")
                            .addVariables("string") { "subnet_id" }
                            .addEmptyItem(YCTerraformBundle.message("default"))
                    }
                    private val myRenderer: TerraformResourceCellRenderer by lazy {
                        TerraformResourceCellRenderer(YCTerraformBundle.message("default"))
                    }

                    override fun valueOf(item: ConfigurableViewModel.ZoneSubnet) = item.subnet

                    override fun isCellEditable(item: ConfigurableViewModel.ZoneSubnet) = true

                    override fun setValue(item: ConfigurableViewModel.ZoneSubnet, value: TerraformReference?) {
                        item.subnet = value
                    }

                    override fun getEditor(item: ConfigurableViewModel.ZoneSubnet) = myEditor

                    override fun getRenderer(item: ConfigurableViewModel.ZoneSubnet) = myRenderer
                }

            /**
             * The model is built from the three columns in display order. Four rows show, with no
             * grid, and row height scales with UI scaling.
             */
            init {
                val infos = arrayOf<ColumnInfo<ConfigurableViewModel.ZoneSubnet, *>>(
                    enabledColumn, zoneColumn, subnetColumn
                )
                setModelAndUpdateColumns(ListTableModel<ConfigurableViewModel.ZoneSubnet>(*infos))
                setVisibleRowCount(4)
                setShowGrid(false)
                intercellSpacing = JBUI.emptySize()
                rowHeight = JBUI.scale(24)
            }
        }
    }

    /**
     * The Kafka config is loaded again each time a view model is created.
     */
    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): ConfigurableViewModel {
        return ConfigurableViewModel(tfConfiguration, fileName, settings, YCKafkaConfig.load())
    }

    /**
     * Returns null when the view model is not a Kafka ConfigurableViewModel.
     */
    override fun createConfigurable(
        project: Project,
        vm: TerraformResourceConfigurableViewModel
    ): Configurable? {
        return (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }
    }

    /**
     * Returns topics, then users, then connectors whose cluster_id references the given cluster;
     * it is empty if none match.
     */
    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFResource> {
        return module.findResources("yandex", "mdb_kafka_topic") {
            it.hasReference("cluster_id", resource)
        } +
                module.findResources("yandex", "mdb_kafka_user") {
                    it.hasReference("cluster_id", resource)
                } +
                module.findResources("yandex", "mdb_kafka_connector") {
                    it.hasReference("cluster_id", resource)
                }
    }
}
