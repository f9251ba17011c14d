/*
 * Defines a Terraform resource for a Kubernetes node group. A view model holds observable
 * properties that a wizard edits, and its createResource method turns them into a resource with
 * nested blocks. The Configurable builds a four-page wizard whose controls bind to those
 * properties. Its afterChange listeners keep the CPU and RAM combo box models in step with the
 * selected platform and CPU fraction. The autoScalingProp flag picks between two layouts in both
 * places: automatic scaling uses one zone with one optional subnet, and fixed scaling uses a
 * per-zone table of ZoneSubnet rows. Subnets left unset fall back to a default subnet per zone
 * when the resource is generated.
 */
package com.telsaria.ampintellij.yc.terraform.kubernetes

import com.telsaria.ampdepl.ui.alignTextToLeft
import com.telsaria.ampdepl.ui.bindInt
import com.telsaria.ampdepl.ui.bindMax
import com.telsaria.ampdepl.ui.bindMin
import com.telsaria.ampdepl.ui.bindStep
import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampdepl.util.bindElements
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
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
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.telsaria.ampintellij.yc.terraform.utils.findOrCreateDefaultSubnet
import com.telsaria.ampintellij.yc.ui.components.bindSelected
import com.telsaria.ampintellij.yc.ui.components.ycKubernetesVersionComboBox
import com.telsaria.ampintellij.yc.utils.YCComputePlatform
import com.telsaria.ampintellij.yc.utils.YCComputePlatforms
import com.telsaria.ampintellij.yc.utils.ycComputePlatformComboBox
import com.telsaria.ampintellij.yc.utils.ycDefaultZone
import com.telsaria.ampintellij.yc.utils.ycZonesList
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.ide.wizard.Step
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import javax.swing.JList
import javax.swing.JTable
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Resource type entry point: it creates the view model and wizard for this node group and
 * otherwise defers to SimpleTerraformResource.
 */
class YCKubernetesNodeGroup : SimpleTerraformResource {
    /**
     * A new view model per call, so each wizard session starts from the default property values
     * declared in ConfigurableViewModel.
     */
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
        // Only this resource's own view model can back the wizard; any other view model type
        // yields null instead of a Configurable.
        val viewModel = vm as? ConfigurableViewModel
        return if (viewModel != null) Configurable(project, viewModel) else null
    }

    override fun isApplicable(resource: TFResource): Boolean {
        return super.isApplicable(resource)
    }

    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        return super.getChildren(resource, module)
    }

    /**
     * Holds the wizard state as graph properties and writes it out under the KUBE_NODE_GROUP type
     * with kube_group passed to the base class. Properties are read only when createResource runs,
     * so whatever the UI last set is what gets written.
     */
    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ) : TerraformResourceConfigurableViewModel(
        tfConfiguration,
        fileName,
        YCTFResourceTypes.KUBE_NODE_GROUP,
        "kube_group",
        settings
    ) {
        /**
         * A blank or whitespace-only name is passed on by createResource as null, through takeIf.
         */
        val nameProp = graph.property("")
        /**
         * Must be set before createResource runs: the cluster_id entry reads it with !!, which
         * throws if no cluster was chosen.
         */
        val clusterProp = graph.property<TerraformReference?>(null)
        val versionProp = graph.property("")
        /**
         * Switches three parts of the output together: scale_policy, the subnet list in
         * network_interface and the locations in allocation_policy. It also toggles which rows of
         * the Scaling and Location pages are shown.
         */
        val autoScalingProp = graph.property(false)
        /**
         * Node count for fixed scaling; written only when autoScalingProp is false.
         */
        val fixedScaleProp = graph.property(1)
        /**
         * Minimum, maximum and initial counts for automatic scaling; the spinners bound to them
         * keep min no greater than max and initial between the two.
         */
        val minNodesProp = graph.property(1)
        val maxNodesProp = graph.property(10)
        val initialNodesProp = graph.property(1)
        /**
         * Both values go to deploy_policy in either scaling mode.
         */
        val maxExpansionProp = graph.property(3)
        val maxUnavailableProp = graph.property(0)
        /**
         * Zone and subnet used only in automatic scaling mode; a null subnet makes createResource
         * fall back to the default subnet of this zone.
         */
        val singleZoneProp = graph.property(ycDefaultZone)
        val singleSubnetProp = graph.property<TerraformReference?>(null)

        /**
         * One row per zone in ycZonesList, each enabled and without a subnet, so by default fixed
         * scaling spreads over all zones with their default subnets.
         */
        val zoneSubnetProp = graph.property(ycZonesList.map { ZoneSubnet(it) })

        /**
         * Platform and CPU fraction decide which values the CPU and RAM combo boxes offer;
         * changing either rebuilds those lists in the Configurable.
         */
        val platformProp = graph.property(YCComputePlatforms.STANDARD_V3)
        val cpuProp = graph.property(2)
        val ramProp = graph.property(4.0)
        /**
         * Kept as a percentage. 100 is the default and the one value that createResource leaves
         * out of the resources block.
         */
        val cpuFractionProp = graph.property(100)
        val preemptibleProp = graph.property(false)

        /**
         * One of the four disk type strings bound to the Storage radio buttons; choosing either of
         * the two 93-based types also rounds diskSizeProp.
         */
        val diskTypeProp = graph.property("network-hdd")
        val diskSizeProp = graph.property(96)

        /**
         * A row of the zone table. The fields are var so the table's setValue calls edit the row
         * in place; zone stays fixed per row, and its column is read-only.
         */
        data class ZoneSubnet(val zone: String = ycDefaultZone,
                              var enabled: Boolean = true,
                              var subnet: TerraformReference? = null
        )
        
        /**
         * Builds the resource by reading every property at call time: cluster, name and version
         * first, then the instance_template, scale_policy, deploy_policy and allocation_policy
         * blocks. The scaling flag, the preemptible flag and the CPU fraction decide which blocks
         * and keys appear.
         */
        override fun createResource(): TFResource? {
            return addResource {
                "cluster_id".toExpr(clusterProp.get()!!.identifier)
                "name".to(nameProp.get().takeIf { it.isNotBlank() })
                "version".to(versionProp.get())

                addBlock("instance_template") {
                    "platform_id".to(platformProp.get().name)

                    addBlock("resources") {
                        "cores".to(cpuProp.get())
                        "memory".to(ramProp.get())
                        // Full cores are the default, so core_fraction is written only for a
                        // reduced share: a fraction of 20 gives core_fraction = 20, while 100 adds
                        // nothing.
                        if (cpuFractionProp.get() != 100) {
                            "core_fraction".to(cpuFractionProp.get())
                        }
                    }

                    // The scheduling_policy block exists only for preemptible nodes; otherwise it
                    // is left out entirely.
                    if (preemptibleProp.get()) {
                        addBlock("scheduling_policy") {
                            "preemptible".to(true)
                        }
                    }

                    // Type and size come straight from the Storage page, where the listener and
                    // spinner step move the two 93-based types onto multiples of 93.
                    addBlock("boot_disk") {
                        "type".to(diskTypeProp.get())
                        "size".to(diskSizeProp.get())
                    }

                    // The runtime is fixed; no property controls it.
                    addBlock("container_runtime") {
                        "type".to("containerd")
                    }

                    // Every node gets nat = true; only the subnet list depends on the scaling
                    // mode.
                    addBlock("network_interface") {
                        "nat".to(true)
                        // Automatic scaling puts exactly one subnet in the list: the chosen one,
                        // or else the zone's default subnet reference with .id appended.
                        if (autoScalingProp.get()) {
                            val subnet = singleSubnetProp.get()
                            var subnetId = subnet?.identifier
                            if (subnetId == null) {
                                // Runs only when no subnet was picked, so a default subnet for
                                // singleZoneProp's zone is looked up or created only on demand.
                                subnetId = this@ConfigurableViewModel.findOrCreateDefaultSubnet(singleZoneProp.get()).ref + ".id"
                            }
                            "subnet_ids".toExpr("[ $subnetId ]")
                        } else {
                            "subnet_ids".toExpr(zoneSubnetProp.get()
                                .filter { it.enabled }
                                .joinToString(",\n", "[", "]") {
                                    // Each enabled row contributes its own subnet, or else its
                                    // zone's default subnet with .id. With two enabled rows, the
                                    // first with a subnet and the second without, the text is the
                                    // first identifier, a comma and newline, then the second
                                    // zone's default ref plus .id, all inside square brackets.
                                    // With no row enabled it is an empty pair of brackets.
                                    it.subnet?.identifier ?: (this@ConfigurableViewModel.findOrCreateDefaultSubnet(it.zone).ref + ".id")
                                }
                            )
                        }
                    }
                }

                // Exactly one of auto_scale or fixed_scale is written, as autoScalingProp selects;
                // the counts of the other mode stay in their properties but are not emitted.
                addBlock("scale_policy") {
                    if (autoScalingProp.get()) {
                        addBlock("auto_scale") {
                            "min".to(minNodesProp.get())
                            "max".to(maxNodesProp.get())
                            "initial".to(initialNodesProp.get())
                        }
                    } else {
                        addBlock("fixed_scale") {
                            "size".to(fixedScaleProp.get())
                        }
                    }
                }

                addBlock("deploy_policy") {
                    "max_expansion".to(maxExpansionProp.get())
                    "max_unavailable".to(maxUnavailableProp.get())
                }

                // Locations mirror the subnet choice above: one location for the single zone in
                // automatic mode, and one per enabled row, in list order, in fixed mode.
                addBlock("allocation_policy") {
                    if (autoScalingProp.get()) {
                         addBlock("location") {
                             "zone".to(singleZoneProp.get())
                         }
                    } else {
                        // Uses the same enabled filter as subnet_ids, so there are as many
                        // locations as subnet entries.
                        zoneSubnetProp.get().filter { it.enabled }.forEach {
                            addBlock("location") {
                                "zone".to(it.zone)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wizard for the view model. It owns the CPU and RAM combo box models and the zone table, and
     * wires listeners that keep them consistent with the platform, fraction and disk type.
     */
    class Configurable(project: Project, vm: ConfigurableViewModel) :
        WizardTerraformResourceConfigurable<ConfigurableViewModel>(project, vm) {

        /**
         * bindElements ties the table rows to zoneSubnetProp; the rows edited here are ZoneSubnet
         * objects of the kind createResource filters and reads.
         */
        private val zoneSubnetsTable = ZoneSubnetsTable(project, vm).bindElements(vm.zoneSubnetProp)

        /**
         * Three-column table of zones: a checkbox for enabled, the read-only zone name and an
         * editable subnet reference.
         */
        class ZoneSubnetsTable(private val project: Project, private val vm: ConfigurableViewModel) :
            TableView<ConfigurableViewModel.ZoneSubnet>() {

            // The checkbox column has an empty header and a fixed narrow width. The boxed Boolean
            // column class makes JTable render a checkbox.
            val enabledColumn = object : ColumnInfo<ConfigurableViewModel.ZoneSubnet, Boolean>("") {
                override fun valueOf(item: ConfigurableViewModel.ZoneSubnet): Boolean? {
                    return item.enabled
                }

                override fun isCellEditable(item: ConfigurableViewModel.ZoneSubnet): Boolean {
                    return true
                }

                override fun setValue(item: ConfigurableViewModel.ZoneSubnet, value: Boolean) {
                    // Unchecking a row drops its zone from both subnet_ids and allocation_policy
                    // in fixed mode.
                    item.enabled = value
                }

                override fun getColumnClass(): Class<*> {
                    return Boolean::class.javaObjectType
                }

                override fun getWidth(table: JTable?): Int {
                    return 30
                }
            }

            // Zone names are fixed per row, so this column is read-only at width 150.
            val zoneColumn = object : ColumnInfo<ConfigurableViewModel.ZoneSubnet, String>("Availability Zone") {

                override fun getWidth(table: JTable?): Int {
                    return 150
                }

                override fun valueOf(item: ConfigurableViewModel.ZoneSubnet): String? {
                    return item.zone
                }

                override fun isCellEditable(item: ConfigurableViewModel.ZoneSubnet): Boolean {
                    return false
                }
            }

            val subnetColumn = object : ColumnInfo<ConfigurableViewModel.ZoneSubnet, TerraformReference?>("Subnet") {

                // Created once on first use and shared by every row, so all subnet cells offer the
                // same subnet resources, subnet_id variables and default entry.
                private val myEditor by lazy {
                    TerraformResourceComboBoxCellEditor(project, vm)
                        .addResourceType("yandex", "vpc_subnet", ".id")
                        .addVariables("string") { "subnet_id" }
                        .addEmptyItem(YCTerraformBundle.message("default"))
                }

                // Built once and shared by all rows, with the same default label the editor uses
                // for its empty item.
                private val myRenderer by lazy { TerraformResourceCellRenderer(YCTerraformBundle.message("default")) }

                override fun valueOf(item: ConfigurableViewModel.ZoneSubnet): TerraformReference? {
                    return item.subnet
                }

                override fun isCellEditable(item: ConfigurableViewModel.ZoneSubnet): Boolean {
                    return true
                }

                // The row is changed in place; no property set is called here.
                override fun setValue(item: ConfigurableViewModel.ZoneSubnet, value: TerraformReference?) {
                    item.subnet = value
                }

                override fun getEditor(item: ConfigurableViewModel.ZoneSubnet): TerraformResourceComboBoxCellEditor {
                    return myEditor
                }

                override fun getRenderer(item: ConfigurableViewModel.ZoneSubnet): TerraformResourceCellRenderer {
                    return myRenderer
                }
            }

            // Columns are installed first, then the display settings: four visible rows, no grid,
            // no cell spacing and a scaled row height of 24.
            init {
                val columnsArray = arrayOf(enabledColumn, zoneColumn, subnetColumn)
                setModelAndUpdateColumns(ListTableModel(*columnsArray))

                visibleRowCount = 4
                setShowGrid(false)
                setIntercellSpacing(JBUI.emptySize())
                rowHeight = JBUI.scale(24)
            }

        }

        /**
         * Both models start empty and are filled by recalculateResourceComboBoxModels in init,
         * before any listener is registered.
         */
        private val cpuComboBoxModel = CollectionComboBoxModel<Int>()

        private val ramComboBoxModel = CollectionComboBoxModel<Double>()

        /**
         * Order matters: the models are filled first so the combo boxes have items when the dialog
         * is built, and the listeners then keep them current.
         */
        init {
            recalculateResourceComboBoxModels()

            // If the new platform does not support the current fraction, resetting it to 100 sets
            // off the cpuFractionProp listener, which rebuilds the lists; otherwise they are
            // rebuilt directly here.
            vm.platformProp.afterChange {
                if (!it.hasCpuFraction(vm.cpuFractionProp.get())) {
                    vm.cpuFractionProp.set(100)
                } else {
                    recalculateResourceComboBoxModels()
                }
            }

            vm.cpuFractionProp.afterChange {
                recalculateResourceComboBoxModels()
            }

            // A new CPU count changes the valid RAM values but not the CPU list, so only the RAM
            // model is rebuilt.
            vm.cpuProp.afterChange {
                recalculateRamComboBoxModel(it)
            }

            // SSD IO and non-replicated disks are sized in multiples of 93 GB
            vm.diskTypeProp.afterChange {
                if (it == "network-ssd-io-m3" || it == "network-ssd-nonreplicated") {
                    // Rounds to the nearest multiple: 96 gives 96/93 ≈ 1.03, rounded to 1, so 93;
                    // 150 gives 1.61, rounded to 2, so 186. Other disk types keep their size.
                    vm.diskSizeProp.set(((vm.diskSizeProp.get().toDouble() / 93).roundToInt()) * 93)
                }
            }
        }

        /**
         * Rebuilds the CPU list for the current platform and fraction, keeping the selection as
         * close as possible to the previous one, then rebuilds RAM for that CPU count. With
         * nothing selected yet, the old value counts as 0, so the value closest to 0 wins.
         * cpuValues must return a non-empty list, as minBy throws on an empty collection.
         */
        private fun recalculateResourceComboBoxModels() {
            val selectedPlatform = viewModel.platformProp.get()
            val selectedFraction = viewModel.cpuFractionProp.get()

            val cpuValues = selectedPlatform.cpuValues(selectedFraction)
            val oldCpu = cpuComboBoxModel.selected ?: 0

            // Nearest to the old value, first one on a tie: with old 6 and values 2, 4, 8, both 4
            // and 8 are 2 away and 4 is chosen.
            val updatedCpu = cpuValues.minBy { abs(it - oldCpu) }
            cpuComboBoxModel.replaceAll(cpuValues)
            cpuComboBoxModel.selectedItem = updatedCpu

            recalculateRamComboBoxModel(updatedCpu)
        }

        /**
         * Same nearest-value rule as for CPU, applied to the RAM values for the given CPU count;
         * with nothing selected, the old value counts as 0.0, and an empty list makes minBy throw.
         */
        private fun recalculateRamComboBoxModel(cpu: Int) {
            val selectedPlatform = viewModel.platformProp.get()
            val selectedFraction = viewModel.cpuFractionProp.get()

            val ramValues = selectedPlatform.ramValues(selectedFraction, cpu)
            val oldRam = ramComboBoxModel.selected ?: 0.0

            val updatedRam = ramValues.minBy { abs(it - oldRam) }
            ramComboBoxModel.replaceAll(ramValues)
            ramComboBoxModel.selectedItem = updatedRam
        }

        /**
         * Four pages: cluster, name and version; scaling and deployment limits; compute and
         * storage; location. Each control binds to a view model property, so apart from the combo
         * box models and the zone table the wizard keeps no state of its own.
         */
        override fun getDialog(): AbstractWizard<Step> {

            return createWizard {

                mainStep {

                    // Offers existing cluster resources by their .id and string variables named
                    // kubernetes_cluster_id; createResource needs a value here.
                    row("Cluster:") {
                        tfResourceComboBox(project, viewModel)
                            .addResourceType("yandex", "kubernetes_cluster", ".id")
                            .addVariables("string") { "kubernetes_cluster_id" }
                            .bindItem(viewModel.clusterProp, true)
                            .align(AlignX.FILL)
                    }

                    row("Node group name:") {
                        textField()
                            .bindText(viewModel.nameProp)
                            .align(AlignX.FILL)
                    }

                    row("Version:") {
                        ycKubernetesVersionComboBox(project, "REGULAR")
                            .bindSelected(viewModel.versionProp)
                            .align(AlignX.FILL)
                    }
                }

                step {
                    group("Scaling") {
                        // Both radio buttons write autoScalingProp, which shows exactly one of the
                        // two row ranges below and one of the two location layouts on the last
                        // page.
                        buttonsGroup {
                            row("Type:") {

                                radioButton("Fixed")
                                    .bindValue(viewModel.autoScalingProp, false)

                                radioButton("Automatic")
                                    .bindValue(viewModel.autoScalingProp, true)

                            }.layout(RowLayout.INDEPENDENT)
                        }

                        rowsRange {

                            row("Number of nodes:") {
                                spinner(1..100).alignTextToLeft()
                                    .bindInt(viewModel.fixedScaleProp)
                                    .align(AlignX.FILL)
                            }

                        }.visibleIf(!viewModel.autoScalingProp)

                        rowsRange {

                            // The spinners bound one another: min is capped by max, max is floored
                            // by min, and initial stays between them, all within 1 to 100.
                            row("Minimum number of nodes:") {
                                spinner(1..100).alignTextToLeft()
                                    .bindMax(viewModel.maxNodesProp)
                                    .bindInt(viewModel.minNodesProp)
                                    .align(AlignX.FILL)
                            }

                            row("Maximum number of nodes:") {
                                spinner(1..100).alignTextToLeft()
                                    .bindMin(viewModel.minNodesProp)
                                    .bindInt(viewModel.maxNodesProp)
                                    .align(AlignX.FILL)
                            }

                            row("Initial number of nodes:") {
                                spinner(1..100).alignTextToLeft()
                                    .bindMin(viewModel.minNodesProp)
                                    .bindMax(viewModel.maxNodesProp)
                                    .bindInt(viewModel.initialNodesProp)
                                    .align(AlignX.FILL)
                            }

                        }.visibleIf(viewModel.autoScalingProp)

                    }

                    // These counts go to deploy_policy whatever the scaling mode.
                    group("Changes During Deployment") {
                        row("Max expansion:") {
                            spinner(1..100).alignTextToLeft()
                                .bindInt(viewModel.maxExpansionProp)
                                .align(AlignX.FILL)
                        }

                        row("Max reduction:") {
                            spinner(1..100).alignTextToLeft()
                                .bindInt(viewModel.maxUnavailableProp)
                                .align(AlignX.FILL)
                        }
                    }
                }

                step {

                    group(YCTerraformBundle.message("vm.compute.title")) {

                        row(YCTerraformBundle.title("vm.compute.platform")) {
                            ycComputePlatformComboBox()
                                .bindItem(viewModel.platformProp)
                                .align(AlignX.FILL)
                        }

                        // The CPU and RAM combos use the Configurable's own models rather than
                        // fixed lists, so their choices follow the platform and fraction
                        // listeners.
                        row {
                            label(YCTerraformBundle.title("vm.compute.cpu"))
                            comboBox(cpuComboBoxModel, object : SimpleListCellRenderer<Int>() {
                                override fun customize(
                                    list: JList<out Int>,
                                    value: Int?,
                                    index: Int,
                                    selected: Boolean,
                                    hasFocus: Boolean
                                ) {
                                    // A null value shows as an empty cell.
                                    val cpu = value?.toString() ?: ""
                                    text = cpu
                                }

                            })
                                .bindItem(viewModel.cpuProp)
                                .align(AlignX.FILL).resizableColumn()

                            label(YCTerraformBundle.title("vm.compute.ram"))

                            comboBox(ramComboBoxModel, object : SimpleListCellRenderer<Double>() {
                                override fun customize(
                                    list: JList<out Double>,
                                    value: Double?,
                                    index: Int,
                                    selected: Boolean,
                                    hasFocus: Boolean
                                ) {
                                    // Whole numbers show without decimals, others with one: 4.0
                                    // shows as 4 and 0.5 as 0.5.
                                    val ram = if (value != null) {
                                        if (floor(value) == ceil(value)) {
                                            value.toInt().toString()
                                        } else {
                                            "%.1f".format(value)
                                        }
                                    } else ""
                                    text = ram
                                }

                            })
                                .bindItem(viewModel.ramProp)
                                .align(AlignX.FILL).resizableColumn()

                        }.layout(RowLayout.LABEL_ALIGNED)

                        // Only fractions the platform supports are visible, and the whole row
                        // hides when the platform offers a single fraction, since there is nothing
                        // to choose.
                        buttonsGroup {
                            row(YCTerraformBundle.title("vm.compute.fraction")) {

                                radioButton("5%")
                                    .bindValue(viewModel.cpuFractionProp, 5)
                                    .visibleIf(viewModel.platformProp.transform { it.hasCpuFraction(5) })

                                radioButton("20%")
                                    .bindValue(viewModel.cpuFractionProp, 20)
                                    .visibleIf(viewModel.platformProp.transform { it.hasCpuFraction(20) })

                                radioButton("50%")
                                    .bindValue(viewModel.cpuFractionProp, 50)
                                    .visibleIf(viewModel.platformProp.transform { it.hasCpuFraction(50) })

                                radioButton("100%")
                                    .bindValue(viewModel.cpuFractionProp, 100)
                                    .visibleIf(viewModel.platformProp.transform { it.hasCpuFraction(100) })

                            }

                        }.visibleIf(viewModel.platformProp.transform { it.cpuFractions().size > 1 })

                        row {
                            checkBox(YCTerraformBundle.message("vm.compute.preemptible"))
                                .bindSelected(viewModel.preemptibleProp)

                            contextHelp(YCTerraformBundle.message("vm.compute.preemptible.description"))
                        }
                    }

                    group("Storage") {

                        buttonsGroup {

                            row("Disk type:") {
                                // Each button stores the exact type string that createResource
                                // writes and that the size spinner and diskTypeProp listener test
                                // for.
                                radioButton("HDD")
                                    .bindValue(viewModel.diskTypeProp, "network-hdd")

                                radioButton("SSD")
                                    .bindValue(viewModel.diskTypeProp, "network-ssd")

                                radioButton("SSD IO")
                                    .bindValue(viewModel.diskTypeProp, "network-ssd-io-m3")

                                radioButton("Non-replicated SSD")
                                    .bindValue(viewModel.diskTypeProp, "network-ssd-nonreplicated")
                            }
                        }

                        row("Size (GB):") {
                            // The range is rebound per disk type: for the two 93-based types it
                            // runs from 93 to 4092 in steps of 93, and 4092 is 44 × 93, so
                            // stepping stays on multiples; other types allow 64 to 4096 in steps
                            // of 1.
                            spinner(64..4096).alignTextToLeft()
                                .bindInt(viewModel.diskSizeProp)
                                .bindMin(viewModel.diskTypeProp.transform {
                                    if (it == "network-ssd-io-m3") 93
                                    else
                                        if (it == "network-ssd-nonreplicated") 93
                                        else 64
                                })
                                .bindMax(viewModel.diskTypeProp.transform {
                                    if (it == "network-ssd-io-m3") 4092
                                    else
                                        if (it == "network-ssd-nonreplicated") 4092
                                        else 4096
                                })
                                .bindStep(viewModel.diskTypeProp.transform {
                                    if (it == "network-ssd-io-m3") 93
                                    else
                                        if (it == "network-ssd-nonreplicated") 93
                                        else 1
                                })
                                .align(AlignX.FILL)
                        }
                    }
                }

                step {

                    group("Location") {

                        rowsRange {

                            // Shown only for automatic scaling; these fill singleZoneProp and
                            // singleSubnetProp.
                            row("Availability Zone:") {
                                comboBox(ycZonesList)
                                    .bindItem(viewModel.singleZoneProp)
                                    .align(AlignX.FILL)
                            }

                            row("Subnet:") {
                                tfResourceComboBox(project, viewModel)
                                    .addResourceType("yandex", "vpc_subnet", ".id")
                                    .addVariables("string") { "subnet_id"}
                                    .addEmptyItem(YCTerraformBundle.message("default"))
                                    .bindItem(viewModel.singleSubnetProp)
                                    .align(AlignX.FILL)
                            }

                        }.visibleIf(viewModel.autoScalingProp)

                        // For fixed scaling, the zone table replaces the single zone and subnet
                        // pickers.
                        row {
                            cell(JBScrollPane(zoneSubnetsTable))
                                .align(AlignX.FILL)
                        }.visibleIf(!viewModel.autoScalingProp)

                    }
                }
            }
        }
    }
}
