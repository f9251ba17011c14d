/*
 * Describes a Yandex Cloud managed Kubernetes cluster as a Terraform resource and provides a
 * three-step wizard to configure it. The wizard widgets bind to observable properties on
 * ConfigurableViewModel, all created from its shared graph. Listeners on the pod mask, network
 * plugin and node mask recompute the read-only maximum node and pods-per-node values.
 * createResource then reads those properties and adds, in order, two service accounts with folder
 * role bindings, an optional KMS key, default network or subnets where none were chosen, the
 * cluster itself and an id output. getChildren links node groups and providers that point back at
 * a cluster.
 */
package com.telsaria.ampintellij.yc.terraform.kubernetes

import com.telsaria.ampdepl.ui.alignTextToLeft
import com.telsaria.ampdepl.ui.bindInt
import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampdepl.ui.components.bindMinMask
import com.telsaria.ampdepl.ui.components.bindText as bindCidrText
import com.telsaria.ampdepl.ui.components.cidrTextField
import com.telsaria.ampdepl.util.bindElements
import com.telsaria.ampintellij.terraform.kubernetes.util.findProvidersForCluster
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findResources
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.model.hasReference
import com.telsaria.ampintellij.terraform.model.hcl.getAttributeText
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
import com.telsaria.ampintellij.terraform.util.ui.bindItem as bindTfItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.util.toIntOrNull
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.telsaria.ampintellij.yc.terraform.kubernetes.YCKubernetesCluster.ConfigurableViewModel.ZoneSubnet
import com.telsaria.ampintellij.yc.terraform.utils.addServiceAccount
import com.telsaria.ampintellij.yc.terraform.utils.addServiceAccountFolderRoles
import com.telsaria.ampintellij.yc.terraform.utils.findOrCreateDefaultNetwork
import com.telsaria.ampintellij.yc.terraform.utils.findOrCreateDefaultSubnet
import com.telsaria.ampintellij.yc.ui.components.bindReleaseChannel
import com.telsaria.ampintellij.yc.ui.components.bindSelected as bindVersionSelected
import com.telsaria.ampintellij.yc.ui.components.ycKubernetesVersionComboBox
import com.telsaria.ampintellij.yc.utils.ycDefaultZone
import com.telsaria.ampintellij.yc.utils.ycZonesList
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.ide.wizard.Step
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.observable.util.or
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import org.jetbrains.annotations.Nls
import javax.swing.JTable
import kotlin.math.min
import kotlin.math.pow

/**
 * Resource type entry point: builds this type's view model and wizard, and lists the elements that
 * depend on an existing cluster.
 */
class YCKubernetesCluster : SimpleTerraformResource {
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
        // A view model of any other type gets no configurable, so the caller receives null.
        if (vm is ConfigurableViewModel) {
            return Configurable(project, vm)
        }
        return null

    }

    /**
     * Node groups are matched by the whole cluster reference in their cluster_id text.
     */
    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        val nodeGroups = module.findResources("yandex", "kubernetes_node_group") {
            it.hasReference("cluster_id", resource)
        }
        // Providers found for the cluster are appended after the node groups, so the returned list
        // always starts with the node groups.
        val providers = module.findProvidersForCluster(resource)
        return nodeGroups + providers
    }

    override fun isApplicable(resource: TFResource): Boolean {
        return super.isApplicable(resource)
    }

    /**
     * Wizard state for one cluster; every property comes from the inherited graph, so transform
     * views and afterChange listeners react to UI edits.
     */
    class ConfigurableViewModel(tfConfiguration: TFConfiguration,
                                fileName: String?,
                                settings: TerraformConfigurableSettings
    ) :
        TerraformResourceConfigurableViewModel(tfConfiguration, fileName, YCTFResourceTypes.KUBE_CLUSTER, "kube", settings) {

        /**
         * A blank name leaves the cluster name unset in the generated block and makes
         * createResource use the prefix "k8s" for generated resources.
         */
        val nameProp = graph.property("")
        val releaseChannelProp = graph.property(ReleaseChannel.REGULAR)
        val versionProp = graph.property("")
        /**
         * Null means no network was picked; createResource then finds or creates the default
         * network.
         */
        val networkProp = graph.property<TerraformReference?>(null)
        val regionalProp = graph.property(false)
        /**
         * Only read when regionalProp is true; the zonal master always uses singleZoneProp and
         * singleSubnetProp.
         */
        val singleZonePlacement = graph.property(false)
        val singleZoneProp = graph.property(ycDefaultZone)
        val singleSubnetProp = graph.property<TerraformReference?>(null)
        /**
         * One row per zone in ycZonesList, each starting with a null subnet, which createResource
         * turns into that zone's default subnet.
         */
        val zoneSubnetsProp = graph.property(ycZonesList.map { ZoneSubnet(it) })

        val secretEncryptionProp = graph.property(true)
        /**
         * Null means the "generated" item is selected, so getOrCreateKmsKey adds a new key.
         */
        val kmsProp = graph.property<TerraformReference?>(null)
        /**
         * Holds "cilium", "calico", or null for the "None" radio button.
         */
        val networkPluginProp = graph.property<String?>("cilium")
        val useCiliumProp = networkPluginProp.transform { it == "cilium" }
        /**
         * Smallest prefix length the CIDR fields accept: /8 with Cilium, /16 otherwise.
         */
        val minMaskProp = useCiliumProp.transform { if(it) 8 else 16}
        val podCidrProp = graph.property("172.17.0.0/16")
        val podMaskProp = podCidrProp.transform { it.substringAfter('/').toIntOrNull() ?: 32 }
        val serviceCidrProp = graph.property("172.18.0.0/16")
        val nodeMaskProp = graph.property(24)

        /**
         * Derived values shown in disabled fields; the zeros are replaced by the refresh calls in
         * init.
         */
        val nodeNumberProp = graph.property(0)
        val podsPerNodeProp = graph.property(0)

        init {
            podMaskProp.afterChange {
                refreshNodeNumber()
            }
            useCiliumProp.afterChange {
                refreshNodeNumber()
                if(!it && podCidrProp.get().substringAfterLast('/').toInt() < 16) {
                    podCidrProp.set(podCidrProp.get().substringBeforeLast('/') + "/16")
                }
                if(!it && serviceCidrProp.get().substringAfterLast('/').toInt() < 16) {
                    serviceCidrProp.set(serviceCidrProp.get().substringBeforeLast('/') + "/16")
                }
            }
            // The node mask feeds both derived values, so both are recomputed.
            nodeMaskProp.afterChange {
                refreshNodeNumber()
                refreshPodsPerNode()
            }
            // Computes the derived values once so the read-only fields match the defaults before
            // any edit.
            refreshNodeNumber()
            refreshPodsPerNode()
        }

        /**
         * Number of node subnets that fit in the pod range, halved, then doubled back with Cilium:
         * defaults 24 and 16 give 2^(24-16-1) = 128, times 2 = 256. If the exponent is negative,
         * pow yields a fraction and the result truncates to 0.
         */
        private fun refreshNodeNumber() {
            var value = 2.0.pow(nodeMaskProp.get() - podMaskProp.get() - 1).toInt()
            if(useCiliumProp.get()) {
                value *= 2
            }
            nodeNumberProp.set(value)
        }

        /**
         * Host addresses in a node subnet capped at 110: mask 24 gives 2^7 = 128, capped to 110;
         * mask 26 gives 32; mask 28 gives 8.
         */
        private fun refreshPodsPerNode() {
            podsPerNodeProp.set(min(110, 2.0.pow(31 - nodeMaskProp.get()).toInt()))
        }

        /**
         * The subnet is a var so the table's subnet column can overwrite it in place; null stands
         * for the zone's default subnet.
         */
        data class ZoneSubnet(val zone: String = ycDefaultZone, var subnet: TerraformReference? = null)

        /**
         * Service accounts and their role bindings are added first so the cluster can reference
         * their ids and list the bindings in depends_on.
         */
        override fun createResource(): TFResource? {
            val namePrefix = nameProp.get().takeIf { it.isNotBlank() } ?: "k8s"
            val network = networkProp.get()
            /**
             * A chosen network contributes its identifier; otherwise the default network's ref
             * plus ".id" is used as the expression.
             */
            val defNet = network?.identifier ?: (this.findOrCreateDefaultNetwork().ref + ".id")
            val sa = addServiceAccount(
                tfName + "_master",
                namePrefix + "-sa",
            )
            /**
             * listOfNotNull keeps exactly one of the two agent roles, the tunnel agent with Cilium
             * and the plain agent otherwise, so four roles are bound either way.
             */
            val saRoles = addServiceAccountFolderRoles(sa, listOfNotNull(
                "k8s.clusters.agent".takeUnless { useCiliumProp.get() },
                "k8s.tunnelClusters.agent".takeIf { useCiliumProp.get() },
                "vpc.publicAdmin",
                "load-balancer.admin",
                "logging.writer",
            ))
            val nodeSa = addServiceAccount(
                tfName + "_nodes",
                namePrefix + "-nodes-sa",
            )
            /**
             * The node account only needs to pull container images.
             */
            val nodeSaRoles = addServiceAccountFolderRoles(nodeSa, listOf(
                "container-registry.images.puller",
            ))
            val cluster = addResource {
                "name".to(nameProp.get().takeIf { it.isNotBlank() })
                "service_account_id".toExpr(sa.ref + ".id")
                "node_service_account_id".toExpr(nodeSa.ref + ".id")
                "release_channel".to(releaseChannelProp.get().name)
                // The key block is emitted only when encryption is on; getOrCreateKmsKey may add a
                // separate key resource at that point.
                if(secretEncryptionProp.get()) {
                    addBlock("kms_provider") {
                        "key_id".toExpr(getOrCreateKmsKey(namePrefix) + ".id")
                    }
                }
                // Cilium yields an empty cilium block inside network_implementation, Calico sets
                // the policy provider, and null emits neither.
                when(networkPluginProp.get()) {
                    "cilium" -> addBlock("network_implementation") {
                        addBlock("cilium") {
                        }
                    }
                    "calico" -> "network_policy_provider".to("CALICO")
                }
                "network_id".toExpr(defNet)
                "cluster_ipv4_range".to(podCidrProp.get())
                "service_ipv4_range".to(serviceCidrProp.get())
                "node_ipv4_cidr_mask_size".to(nodeMaskProp.get())
                addBlock("master") {
                    "version".to(versionProp.get())
                    // A regional master is always given three location blocks under a fixed
                    // region; a zonal master gets one.
                    if(regionalProp.get()) {
                        addBlock("regional") {
                            "region".to("ru-central1")
                            if(singleZonePlacement.get()) {
                                // All three hosts share the same zone and subnet, so each location
                                // block repeats singleZoneProp and singleSubnetProp.
                                for (i in 0 until 3) {
                                    addBlock("location") {
                                        val reference = singleSubnetProp.get()
                                        "subnet_id".toExpr(reference?.identifier ?: (this@ConfigurableViewModel.findOrCreateDefaultSubnet(singleZoneProp.get()
                                        ).ref + ".id"))
                                        "zone".to(singleZoneProp.get())
                                    }
                                }
                            } else {
                                // One location per table row; a row with no subnet falls back to
                                // the default subnet of its own zone.
                                for(zSubnet in zoneSubnetsProp.get()) {
                                    addBlock("location") {
                                        val subnet = zSubnet.subnet
                                        "subnet_id".toExpr(subnet?.identifier ?: (this@ConfigurableViewModel.findOrCreateDefaultSubnet(
                                            zSubnet.zone
                                        ).ref + ".id"))
                                        "zone".to(zSubnet.zone)
                                    }
                                }
                            }
                        }
                    } else {
                        // Uses the same zone and subnet properties as single-zone regional
                        // placement, which is why the wizard shows those rows in both cases.
                        addBlock("zonal") {
                            val reference = singleSubnetProp.get()
                            "subnet_id".toExpr(reference?.identifier ?: (
                                    this@ConfigurableViewModel.findOrCreateDefaultSubnet(singleZoneProp.get()).ref + ".id"
                                    ))
                            "zone".to(singleZoneProp.get())
                        }
                    }
                    "public_ip".to(true)
                }

                "depends_on".toExpr(listOf(saRoles.ref, nodeSaRoles.ref).joinToString(",\n", "[", "]"))
            }
            /**
             * Exposes the cluster id as an output named after the cluster's Terraform name with
             * "_id" appended.
             */
            addOutput(cluster.name + "_id", cluster.getFieldRef("id"))
            return cluster
        }

        /**
         * Returns the selected key's identifier, or the ref of a newly added symmetric key; the
         * caller appends ".id". The rotation period of 8760h equals 365 × 24 hours.
         */
        private fun getOrCreateKmsKey(namePrefix: String) : String {
            val kmsPropRef = kmsProp.get()
            return kmsPropRef?.identifier ?:
            addResource("yandex", "kms_symmetric_key") {
                "name".to(namePrefix + "-kms")
                "default_algorithm".to("AES_256")
                "rotation_period".to("8760h")
            }.ref

        }
    }

    /**
     * The enum name is what is written to release_channel and what the version combo box is
     * filtered by.
     */
    enum class ReleaseChannel(private val displayName: @Nls String? = null, private val bundleName: String? = null) {
        RAPID("Rapid"), REGULAR("Regular"), STABLE("Stable");

        /**
         * Resolution order is bundle message, then display name, then enum name; every entry
         * passes only a display name, so the title is that text.
         */
        val title: String @Nls get() = bundleName?.let { YCTerraformBundle.message(it) } ?: displayName ?: name
    }

    /**
     * Three-step wizard over ConfigurableViewModel: basics and encryption, master placement, then
     * cluster networking.
     */
    class Configurable(project: Project, vm: ConfigurableViewModel): WizardTerraformResourceConfigurable<ConfigurableViewModel>(project, vm) {

        /**
         * Created once per configurable and bound to zoneSubnetsProp, so the same table instance
         * is reused whenever the dialog is built.
         */
        private val zoneSubnetsTable: TableView<ZoneSubnet> = ZoneSubnetsTable(project, vm).bindElements(vm.zoneSubnetsProp)

        override fun getDialog(): AbstractWizard<Step> {
            return createWizard {
                mainStep {
                    row("Cluster name:") {
                        textField().applyToComponent {
                            emptyText.text = YCTerraformBundle.message("name.emptyText")
                        }.bindText(viewModel.nameProp).align(AlignX.FILL)
                    }
                    buttonsGroup {
                        row("Release channel:") {
                            ReleaseChannel.entries.forEach { value ->
                                radioButton(value.title).bindValue(viewModel.releaseChannelProp, value)
                            }
                        }
                    }
                    row("Version:") {
                        // The available versions follow the selected release channel through its
                        // enum name.
                        ycKubernetesVersionComboBox(project).bindReleaseChannel(
                            viewModel.releaseChannelProp.transform { it.name }
                        ).bindVersionSelected(
                            viewModel.versionProp
                        ).align(AlignX.FILL)
                    }
                    row {
                        checkBox("Encrypt secrets").bindSelected(viewModel.secretEncryptionProp)
                    }

                    // Hidden unless encryption is on; the empty "generated" item leaves kmsProp
                    // null.
                    row("Encryption key:") {
                        tfResourceComboBox(project, viewModel).addResourceType("yandex", "kms_symmetric_key", ".id")
                            .addVariables("string") { viewModel.tfName + "_key_id" }
                            .addEmptyItem(YCTerraformBundle.message("generated"))
                            .bindTfItem(viewModel.kmsProp)
                            .align(AlignX.FILL)
                    }.visibleIf(viewModel.secretEncryptionProp)
                }
                step {
                    group("Kubernetes Master Configuration") {
                        row("Network:") {
                            tfResourceComboBox(project, viewModel).addResourceType(
                                "yandex", "vpc_network", ".id"
                            ).addVariables("string") { "network_id" }
                                .addEmptyItem(YCTerraformBundle.message("default"))
                                .bindTfItem(viewModel.networkProp)
                                .align(AlignX.FILL)
                        }
                        buttonsGroup {
                            row("Type of master:") {
                                radioButton("Basic (1 host)").bindValue(viewModel.regionalProp, false)
                                radioButton("Highly available (3 hosts)").bindValue(viewModel.regionalProp, true)
                            }
                        }
                        // Placement choice appears only for a highly available master, and the
                        // per-zone table only when hosts go to different zones.
                        rowsRange {
                            buttonsGroup {
                                row("Master hosts placement:") {
                                    radioButton("Different zones").bindValue(viewModel.singleZonePlacement, false)
                                    radioButton("Single zone").bindValue(viewModel.singleZonePlacement, true)
                                }.layout(RowLayout.INDEPENDENT)
                            }
                            row {
                                cell(JBScrollPane(zoneSubnetsTable)).align(AlignX.FILL)
                            }.visibleIf(viewModel.singleZonePlacement.not())
                        }.visibleIf(viewModel.regionalProp)
                        rowsRange {
                            row("Availability Zone:") {
                                comboBox(ycZonesList).bindItem(viewModel.singleZoneProp).align(AlignX.FILL)
                            }
                            row("Subnet:") {
                                tfResourceComboBox(project, viewModel).addResourceType(
                                    "yandex", "vpc_subnet", ".id"
                                ).addVariables("string") { "subnet_id" }
                                    .addEmptyItem(YCTerraformBundle.message("default"))
                                    .bindTfItem(viewModel.singleSubnetProp)
                                    .align(AlignX.FILL)
                            }
                        }.visibleIf(viewModel.regionalProp.not().or(viewModel.singleZonePlacement))
                    }
                }
                step {
                    group("Cluster Network Settings") {
                        buttonsGroup {
                            row("Network implementation:") {
                                radioButton("Cilium").bindValue(viewModel.networkPluginProp, "cilium")
                                radioButton("Calico").bindValue(viewModel.networkPluginProp, "calico")
                                // The explicit nullable type lets bindValue store null into
                                // networkPluginProp, so neither plugin block is generated.
                                radioButton("None").bindValue(viewModel.networkPluginProp, null as String?)
                            }
                        }

                        row("Pods IP Range (CIDR):") {
                            // The field range allows prefixes 8 to 24, while the bound minimum
                            // mask raises the lower bound to 16 when Cilium is not selected.
                            cidrTextField(IntRange(8, 24)).bindMinMask(viewModel.minMaskProp)
                                .bindCidrText(viewModel.podCidrProp)
                                .align(AlignX.FILL)
                        }
                        row("Services IP Range (CIDR):") {
                            cidrTextField(IntRange(8, 24)).bindMinMask(viewModel.minMaskProp)
                                .bindCidrText(viewModel.serviceCidrProp)
                                .align(AlignX.FILL)
                        }
                        row("Node subnet mask:") {
                            // Limited to 24–28, which keeps refreshPodsPerNode between 110 and 8.
                            spinner(IntRange(24, 28), 1).alignTextToLeft()
                                .bindInt(viewModel.nodeMaskProp)
                                .align(AlignX.FILL)
                        }
                        row("Max number of nodes:") {
                            // Disabled because the value is computed by refreshNodeNumber and not
                            // entered by the user.
                            textField().bindIntText(viewModel.nodeNumberProp).align(AlignX.FILL).enabled(false)
                        }
                        row("Max number of pods per node:") {
                            textField().bindIntText(viewModel.podsPerNodeProp).align(AlignX.FILL).enabled(false)
                        }
                    }
                }
            }
        }

        /**
         * Editable list of zones paired with an optional subnet for the different-zones master
         * placement.
         */
        class ZoneSubnetsTable(val project: Project, val vm: ConfigurableViewModel) : TableView<ZoneSubnet>() {

            /**
             * Fixed 150 px column whose zone text cannot be edited, so the set of zones stays as
             * ycZonesList defined it.
             */
            val zoneColumn = object : ColumnInfo<ZoneSubnet, String>("Availability Zone") {
                override fun getWidth(table: JTable): Int {
                    return 150
                }
                override fun valueOf(item: ZoneSubnet): String {
                    return item.zone
                }

                override fun isCellEditable(item: ZoneSubnet): Boolean {
                    return false
                }
            }

            val subnetColumn = object : ColumnInfo<ZoneSubnet, TerraformReference?>("Subnet") {
                // Editor and renderer are built lazily on first use and then shared by every row.
                private val myEditor: TerraformResourceComboBoxCellEditor by lazy {
                    TerraformResourceComboBoxCellEditor(project, vm)
                        .addResourceType("yandex", "vpc_subnet", ".id")
                        .addVariables("string") { "subnet_id" }
                        .addEmptyItem(YCTerraformBundle.message("default"))
                }
                private val myRenderer: TerraformResourceCellRenderer by lazy {
                    TerraformResourceCellRenderer(YCTerraformBundle.message("default"))
                }
                override fun valueOf(item: ZoneSubnet): TerraformReference? {
                    return item.subnet
                }
                override fun isCellEditable(item: ZoneSubnet): Boolean {
                    return true
                }

                // Writes the chosen reference straight into the row's ZoneSubnet object; null
                // selects the default subnet.
                override fun setValue(item: ZoneSubnet, value: TerraformReference?) {
                    item.subnet = value
                }

                override fun getEditor(item: ZoneSubnet): TerraformResourceComboBoxCellEditor {
                    return myEditor
                }

                override fun getRenderer(item: ZoneSubnet): TerraformResourceCellRenderer {
                    return myRenderer
                }
            }

            init {
                // The column order of the model is zone then subnet; the remaining calls only set
                // size and appearance, with the row height scaled by JBUI.
                setModelAndUpdateColumns(ListTableModel(zoneColumn, subnetColumn))
                setVisibleRowCount(4)
                setShowGrid(false)
                setIntercellSpacing(JBUI.emptySize())
                rowHeight = JBUI.scale(24)
            }
        }
    }
}
