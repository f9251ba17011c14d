/*
 * Collects the settings for a managed PostgreSQL cluster in a multi-step IntelliJ wizard and
 * writes them out as Terraform: a cluster resource, a user, a database, two locals and one output.
 * ConfigurableViewModel holds every setting as a graph property. Configurable's wizard steps and
 * HostsTable bind their controls to those properties, so an edit in the UI lands in the view model
 * directly. createResource then reads the properties once and builds the HCL, creating a default
 * network or subnet when none was picked. getChildren goes the other way: it finds the user and
 * database resources that point back at an existing cluster.
 */
package com.telsaria.ampintellij.yc.terraform.data.postgres

import com.telsaria.ampdepl.DataSource
import com.telsaria.ampdepl.DataSourceCellRenderer
import com.telsaria.ampdepl.DataSourceProvider
import com.telsaria.ampdepl.DataSourceType
import com.telsaria.ampdepl.ui.bindValue as bindRadioValue
import com.telsaria.ampdepl.util.bindElements
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findResources
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.model.hasReference
import com.telsaria.ampintellij.terraform.model.hcl.TFHclNumber
import com.telsaria.ampintellij.terraform.model.hcl.TFHclString
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.resources.configurable.WizardTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.util.TFStringValue
import com.telsaria.ampintellij.terraform.util.TFValue
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.tfStringProperty
import com.telsaria.ampintellij.terraform.util.ui.TerraformResourceCellRenderer
import com.telsaria.ampintellij.terraform.util.ui.TerraformResourceComboBoxCellEditor
import com.telsaria.ampintellij.terraform.util.ui.addEmptyItem
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.bindItem as bindTerraformItem
import com.telsaria.ampintellij.terraform.util.ui.bindValue as bindTerraformValue
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.ui.EditorTable
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.telsaria.ampintellij.yc.terraform.data.postgres.YCPostgresCluster.ConfigurableViewModel.PgHost
import com.telsaria.ampintellij.yc.terraform.utils.findOrCreateDefaultNetwork
import com.telsaria.ampintellij.yc.terraform.utils.findOrCreateDefaultSubnet
import com.telsaria.ampintellij.yc.utils.YCPostgresPreset
import com.telsaria.ampintellij.yc.utils.YCPostgresPresets
import com.telsaria.ampintellij.yc.utils.ycDefaultZone
import com.telsaria.ampintellij.yc.utils.ycZonesList
import com.intellij.execution.util.setVisibleRowCount
import com.intellij.icons.AllIcons
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.ide.wizard.Step
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ComboBoxCellEditor
import com.intellij.util.ui.ListTableModel
import javax.swing.JList
import javax.swing.table.TableCellEditor
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Terraform resource handler for the PostgreSQL cluster type, supplying its view model, its wizard
 * UI and its dependent child resources.
 */
class YCPostgresCluster : SimpleTerraformResource {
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
        // Returns null when the view model is of another type, so no dialog is built for a
        // mismatched model.
        return (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }
    }

    override fun getChildren(
        resource: TFResource,
        module: TFConfiguration
    ): List<TFResource> {
        // Lists user resources first, then database resources, keeping only those whose cluster_id
        // references the given cluster; an empty list means the cluster has neither.
        return module.findResources("yandex", "mdb_postgresql_user") {
            it.hasReference("cluster_id", resource)
        } +
                module.findResources("yandex", "mdb_postgresql_database") {
                    it.hasReference("cluster_id", resource)
                }
    }

    /**
     * Adds no extra check and defers wholly to the base class.
     */
    override fun isApplicable(resource: TFResource): Boolean = super.isApplicable(resource)

    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ) : TerraformResourceConfigurableViewModel(
        tfConfiguration, fileName, YCTFResourceTypes.MDB_POSTGRES_CLUSTER, "db", settings
    ) {
        // Starts from tfName, so the cluster name defaults to the Terraform resource name.
        val nameProp = graph.property(tfName)
        val envProp = graph.property("PRODUCTION")
        val versionProp = graph.property("17")
        val networkProp = graph.property<TerraformReference?>(null)
        // The first preset is the default, so YCPostgresPresets.presets must not be empty or
        // first() throws NoSuchElementException.
        val presetProp: GraphProperty<YCPostgresPreset> = graph.property(YCPostgresPresets.presets.first())
        val diskTypeProp = graph.property("network-ssd")
        val diskSizeProp = graph.property(10)

        // Held as TFValue rather than String; createResource passes each through
        // createVariableIfMissing and writes the result as an expression, not a literal.
        val dbNameProp: GraphProperty<TFValue> = graph.tfStringProperty("")
        val dbUserProp: GraphProperty<TFValue> = graph.tfStringProperty("")
        val dbPasswordProp: GraphProperty<TFValue> = graph.tfStringProperty("")
        // When true, createResource writes generate_password and ignores dbPasswordProp, and the
        // password field is disabled in the UI.
        val dbPasswordGenerateProp = graph.property(false)
        val lcCollateProp = graph.property("C")
        val lcCTypeProp = graph.property("C")

        // Hour index 0..23, matching the backup combo box items; 0 renders as "00:00 - 01:00".
        val backupStartHoursProp = graph.property(0)
        val backupRetainProp = graph.property(7)

        val scheduleMaintenanceProp = graph.property(false)
        val maintenanceDayProp = graph.property("MON")
        // Holds the end hour of the window, 1..24, because the combo box renders value h as the
        // hour ending at h; the default 1 means "00:00 - 01:00".
        val maintenanceHourProp = graph.property(1)

        // Starts with "host-1", so the cluster has a host from the start; the Hosts table takes its
        // rows from here through bindElements.
        val hostsProp = graph.property<List<PgHost>>(listOf(PgHost("host-1")))

        // Writes the cluster block first, because the user, the database and the locals all
        // reference mdbCluster.ref. The user comes before the database so that the database owner
        // can point at the user's name.
        override fun createResource(): TFResource? {
            val hosts = hostsProp.get()
            // An explicitly chosen network is used as is; a null choice falls back to the id field
            // of a default network, which is found or created.
            val networkRef = networkProp.get()?.identifier ?: findOrCreateDefaultNetwork().getFieldRef("id")
            val mdbCluster = addResource {
                "name".to(nameProp.get())
                "environment".to(envProp.get())
                "network_id".toExpr(networkRef)
                // The maintenance_window block is written only for a scheduled window; with
                // "Arbitrary" selected it is left out entirely.
                if (scheduleMaintenanceProp.get()) {
                    addBlock("maintenance_window") {
                        "type".to("WEEKLY")
                        "day".to(maintenanceDayProp.get())
                        "hour".to(maintenanceHourProp.get())
                    }
                }
                // Version, resources and backup settings all nest under one config block, with
                // resources and backup_window_start as sub-blocks.
                addBlock("config") {
                    "version".to(versionProp.get())
                    addBlock("resources") {
                        "resource_preset_id".to(presetProp.get().id)
                        "disk_type_id".to(diskTypeProp.get())
                        "disk_size".to(diskSizeProp.get())
                    }
                    "backup_retain_period_days".to(backupRetainProp.get())
                    addBlock("backup_window_start") {
                        "hours".to(backupStartHoursProp.get())
                    }
                }
                // Emits one host block per table row, in row order. The subnet is the chosen
                // reference if set, otherwise a default subnet for the host's zone; it is null
                // when both subnet and zone are null.
                hosts.forEach { host ->
                    val subnetId = host.subnet?.identifier ?: host.zone?.let { findOrCreateDefaultSubnet(it).getFieldRef("id") }
                    // The assign_public_ip attribute receives null rather than false when the host
                    // has no public IP.
                    addBlock("host") {
                        "name".to(host.name)
                        "zone".to(host.zone)
                        "subnet_id".toExpr(subnetId)
                        "assign_public_ip".to(if (host.publicIp) true else null)
                    }
                }
            }
            // The user is tied to the cluster through an expression on the cluster's id, not a
            // literal value.
            val mdbUser = addResource(YCTFResourceTypes.MDB_POSTGRES_USER) {
                "cluster_id".toExpr(mdbCluster.ref + ".id")
                "name".toExpr(dbUserProp.get().createVariableIfMissing("string").toExpr())
                // The generate and explicit-password branches are exclusive, so exactly one of
                // generate_password or password is written.
                if (dbPasswordGenerateProp.get()) {
                    "generate_password".to(true)
                } else {
                    "password".toExpr(dbPasswordProp.get().createVariableIfMissing("string", true).toExpr())
                }
            }
            // The owner references the user resource's name, so the database depends on the user
            // as well as on the cluster.
            addResource(YCTFResourceTypes.MDB_POSTGRES_DB) {
                "cluster_id".toExpr(mdbCluster.ref + ".id")
                "name".toExpr(dbNameProp.get().createVariableIfMissing("string").toExpr())
                "owner".toExpr(mdbUser.ref + ".name")
                "lc_collate".to(lcCollateProp.get())
                "lc_type".to(lcCTypeProp.get())
            }
            // The host name is built from the cluster id inside an interpolation. For a cluster
            // ref R it yields the string c-${R.id}.rw.mdb.yandexcloud.net, and the local's name is
            // prefixed with the cluster name.
            addLocal("${mdbCluster.name}_master_fqdn", TFHclString.of("c-\${${mdbCluster.ref}.id}.rw.mdb.yandexcloud.net"))
            // The port is kept as a separate local so that the output below can combine host and
            // port.
            addLocal("${mdbCluster.name}_port", TFHclNumber.of(6432))
            // Joins the two locals as "fqdn:port", for example c-<id>.rw.mdb.yandexcloud.net:6432
            // once applied.
            addOutput("${mdbCluster.name}_host", TFHclString.of("\${local.${mdbCluster.name}_master_fqdn}:\${local.${mdbCluster.name}_port}"))
            // Returns the cluster itself as the primary resource; the user, database, locals and
            // output are added alongside it.
            return mdbCluster
        }

        // One row of the Hosts table. The fields are mutable because the table columns write into
        // them in place, and the data class copy() backs row cloning.
        data class PgHost(
            var name: String? = null,
            var zone: String? = ycDefaultZone,
            var subnet: TerraformReference? = null,
            var publicIp: Boolean = false,
        )
    }

    /**
     * Wizard UI for the view model. Each control binds to a property of ConfigurableViewModel, so
     * finishing the wizard only needs createResource on that model.
     */
    class Configurable(
        project: Project,
        viewModel: ConfigurableViewModel
    ) :
        WizardTerraformResourceConfigurable<ConfigurableViewModel>(project, viewModel) {

        /**
         * The keys are the values written to maintenance_window.day; the titles are used only for
         * display in the day combo box.
         */
        private val MAINTENANCE_DOW_TITLES = mapOf(
            "MON" to "Monday",
            "TUE" to "Tuesday",
            "WED" to "Wednesday",
            "THU" to "Thursday",
            "FRI" to "Friday",
            "SAT" to "Saturday",
            "SUN" to "Sunday",
        )

        /**
         * A single model instance is shared by the disk-type combo box, and its contents are
         * replaced whenever the preset changes.
         */
        private val diskTypeModel = CollectionComboBoxModel<String>()
        /**
         * bindElements ties the table rows to hostsProp, so adding, removing or editing rows
         * updates the list that createResource reads.
         */
        private val hostsTable = HostsTable(project, viewModel).bindElements(viewModel.hostsProp)

        /**
         * Fills the model once before any change, so the combo box has items at first display; the
         * listener then keeps it in step with later preset changes.
         */
        init {
            updateDiskTypeModel()
            viewModel.presetProp.afterChange { updateDiskTypeModel() }
        }

        private fun updateDiskTypeModel() {
            // Presets whose hostClass starts with 'b' get only the two network disk types; every
            // other preset gets all five.
            if (viewModel.presetProp.get().hostClass.startsWith('b')) {
                diskTypeModel.replaceAll(listOf("network-ssd", "network-hdd"))
            } else {
                diskTypeModel.replaceAll(listOf("network-ssd", "network-hdd", "local-ssd", "network-ssd-nonreplicated", "network-ssd-io-m3"))
            }
        }

        /**
         * Builds three steps: cluster and hosts, database and locale, then backup and maintenance.
         */
        override fun getDialog(): AbstractWizard<Step> {
            return createWizard {
                mainStep {
                    row("Cluster name:") {
                        textField().bindText(viewModel.nameProp).align(AlignX.FILL)
                    }
                    // The radio buttons map to the literal environment values PRODUCTION and
                    // PRESTABLE stored in envProp.
                    buttonsGroup {
                        row("Environment:") {
                            radioButton("Production").bindRadioValue(viewModel.envProp, "PRODUCTION")
                            radioButton("Pre-stable").bindRadioValue(viewModel.envProp, "PRESTABLE")
                        }
                    }
                    row("PostgreSQL Version:") {
                        // The versions are plain strings, written unchanged to config.version; the
                        // default "17" is in the list.
                        comboBox(listOf("10", "10-1c", "11", "11-1c", "12", "12-1c", "13", "13-1c", "14", "14-1c", "15", "15-1c", "16", "16-1c", "17"))
                            .bindItem(viewModel.versionProp)
                    }

                    // Offers vpc_network resources as ".id" references, string variables named
                    // network_id, and an empty "(default)" entry. A null selection makes
                    // createResource use the default network.
                    row("Network:") {
                        tfResourceComboBox(project, viewModel)
                            .addResourceType("yandex", "vpc_network", ".id")
                            .addVariables("string") { "network_id" }
                            .addEmptyItem("(default)")
                            .bindTerraformItem(viewModel.networkProp)
                            .align(AlignX.FILL)
                    }

                    row("Resource Preset:") {
                        comboBox(YCPostgresPresets.presets, object : ColoredListCellRenderer<YCPostgresPreset>() {
                            override fun customizeCellRenderer(
                                list: JList<out YCPostgresPreset>, value: YCPostgresPreset?, index: Int, selected: Boolean, hasFocus: Boolean,
                            ) {
                                // Renderers can be asked to draw a null value, so a null value
                                // draws nothing.
                                if (value === null) return
                                append(value.id)
                                append(
                                    "  ${value.cores} vCPU, ${value.memoryGb.memoryToString()} Gb RAM",
                                    SimpleTextAttributes.GRAYED_ATTRIBUTES
                                )
                            }

                            // Prints whole numbers without a fraction: 4.0 shows as "4" and 0.5 as
                            // "0.5".
                            private fun Double.memoryToString() = if (ceil(this) == floor(this)) this.toInt().toString() else this.toString()
                        }).bindItem(viewModel.presetProp).align(AlignX.FILL)
                    }
                    group("Disk") {
                        row {
                            label("Type:")
                            comboBox(diskTypeModel).bindItem(viewModel.diskTypeProp).align(AlignX.FILL).resizableColumn()
                            label("Size:")
                            // The size is bound as an integer and written unchanged to disk_size.
                            textField().bindIntText(viewModel.diskSizeProp).align(AlignX.FILL).resizableColumn()
                        }
                    }.topGap(TopGap.NONE)

                    group("Hosts", false) {
                        row {
                            // Embeds the component of the shared hostsTable field rather than a
                            // new table, keeping the hostsProp binding.
                            cell(hostsTable.component).align(Align.FILL)
                        }
                    }.topGap(TopGap.NONE)
                }
                step {
                    group("Database") {
                        row("Datasource:") {
                            // A leading null gives the combo box an empty choice, and only
                            // PostgreSQL data sources are listed after it.
                            val dataSources: List<DataSource?> = listOf(null) + DataSourceProvider.getDataSources(project) {
                                it.properties.dbType == DataSourceType.POSTGRES
                            }
                            comboBox(dataSources, DataSourceCellRenderer(AllIcons.Providers.Postgresql))
                                .align(AlignX.FILL)
                                .onChanged {
                                    // the empty entry leaves the fields as they are
                                    val item = it.item as? DataSource ?: return@onChanged
                                    // Picking a data source overwrites all three fields with its
                                    // database name, user and password as plain string values.
                                    viewModel.dbNameProp.set(TFStringValue(item.properties.databaseName))
                                    viewModel.dbUserProp.set(TFStringValue(item.properties.user))
                                    viewModel.dbPasswordProp.set(TFStringValue(item.properties.password))
                                }
                        }
                        row("Database name:") {
                            // The lambda derives a name from tfName. With tfName "db" it gives
                            // "db_name"; the user and password fields use "_user" and "_password"
                            // the same way.
                            tfTextField { "${viewModel.tfName}_name" }
                                .bindTerraformValue(viewModel.dbNameProp)
                                .align(AlignX.FILL)
                        }
                        row("Username:") {
                            tfTextField { "${viewModel.tfName}_user" }
                                .bindTerraformValue(viewModel.dbUserProp)
                                .align(AlignX.FILL)
                        }
                        row("Password:") {
                            tfTextField { "${viewModel.tfName}_password" }
                                .bindTerraformValue(viewModel.dbPasswordProp)
                                .align(AlignX.FILL)
                                .resizableColumn()
                                .enabledIf(viewModel.dbPasswordGenerateProp.not())
                        }
                        row {
                            checkBox("Use generated password")
                                .bindSelected(viewModel.dbPasswordGenerateProp)
                                .comment("Password will be stored in Yandex Lockbox")
                                .resizableColumn()
                        }
                        group("Locale Support") {
                            row("String sort order (LC_COLLATE):") {
                                textField()
                                    .bindText(viewModel.lcCollateProp)
                                    .align(AlignX.FILL)
                            }
                            row("Character classification (LC_CTYPE):") {
                                textField()
                                    .bindText(viewModel.lcCTypeProp)
                                    .align(AlignX.FILL)
                            }
                        }
                    }
                }
                step {
                    group("Backup") {
                        row("Backup start window (UTC):") {
                            // Each item is a start hour: 9 renders as "09:00 - 10:00" and 23 as
                            // "23:00 - 24:00".
                            comboBox((0..23).toList(), textListCellRenderer {
                                val hour = it ?: 0
                                "${hour.toString().padStart(2, '0')}:00 - ${(hour + 1).toString().padStart(2, '0')}:00"
                            })
                                .bindItem(viewModel.backupStartHoursProp)
                                .align(AlignX.FILL)
                        }
                        row("Backup retain period:") {
                            // The retention period is an integer, written to
                            // backup_retain_period_days.
                            textField().bindIntText(viewModel.backupRetainProp).align(AlignX.FILL)
                        }
                    }

                    group("Maintenance") {
                        buttonsGroup {
                            row("Maintenance window:") {
                                // Both buttons bind a Boolean, so "By schedule" is the only way to
                                // make createResource emit a maintenance window.
                                radioButton("Arbitrary").bindRadioValue(viewModel.scheduleMaintenanceProp, false)
                                radioButton("By schedule").bindRadioValue(viewModel.scheduleMaintenanceProp, true)
                            }
                        }
                        // Day and hour rows show only when the window is scheduled; their values
                        // stay in the model while hidden.
                        group(indent = false) {
                            row("Maintenance day:") {
                                // The combo box holds the MON..SUN keys, and the renderer shows
                                // the full day title for each.
                                comboBox(MAINTENANCE_DOW_TITLES.keys, textListCellRenderer { MAINTENANCE_DOW_TITLES[it] }).bindItem(viewModel.maintenanceDayProp)
                            }
                            row("Maintenance start window (UTC):") {
                                // Items are end hours: 1 renders as "00:00 - 01:00" and 24 as
                                // "23:00 - 24:00", so the stored hour is the end of the window.
                                comboBox((1..24).toList(), textListCellRenderer {
                                    val hour = it ?: 0
                                    "${(hour - 1).toString().padStart(2, '0')}:00 - ${hour.toString().padStart(2, '0')}:00"
                                })
                                    .bindItem(viewModel.maintenanceHourProp)
                                    .align(AlignX.FILL)
                            }
                        }.visibleIf(viewModel.scheduleMaintenanceProp)
                    }
                }
            }

        }

        /**
         * Editable list of cluster hosts, with name, zone, subnet and public IP columns over
         * PgHost rows.
         */
        class HostsTable(private val project: Project, private val viewModel: ConfigurableViewModel) :
            EditorTable<PgHost>() {

            init {
                // Sizes the table to show four rows before it scrolls.
                setVisibleRowCount(4)
            }

            override fun createListModel(): ListTableModel<PgHost> {
                class NameColumn : StringColumn<PgHost>("Name", PgHost::name) {
                    override fun getDescription(element: PgHost): String = "Name"
                }
                class ZoneColumn : StringColumn<PgHost>("Zone", PgHost::zone) {
                    override fun getDescription(element: PgHost): String = "Zone"

                    /**
                     * Opens on a single click and rebuilds its items from a fresh copy of
                     * ycZonesList on each request.
                     */
                    private val myEditor = object : ComboBoxCellEditor() {
                        init {
                            clickCountToStart = 1
                        }

                        override fun getComboBoxItems(): MutableList<String> = ycZonesList.toMutableList()
                    }

                    override fun getEditor(item: PgHost): TableCellEditor? {
                        return myEditor
                    }
                }

                class SubnetColumn : ColumnInfo<PgHost, TerraformReference?>("Subnet") {
                    /**
                     * Created lazily on first use, then reused for every row of this column.
                     */
                    private val myEditor by lazy {
                        TerraformResourceComboBoxCellEditor(project, viewModel)
                            .addResourceType("yandex", "vpc_subnet", ".id")
                            .addVariables("string") { "subnet_id" }
                            .addEmptyItem(YCTerraformBundle.message("default"))
                    }

                    /**
                     * Uses the same default label as the editor's empty item, so an empty subnet
                     * looks the same in both.
                     */
                    private val myRenderer by lazy {
                        TerraformResourceCellRenderer(YCTerraformBundle.message("default"))
                    }

                    /**
                     * Every row's subnet is editable, whether or not a zone is set.
                     */
                    override fun isCellEditable(item: PgHost): Boolean = true

                    override fun valueOf(item: PgHost): TerraformReference? = item.subnet
                    /**
                     * Writes straight into the PgHost, which is the same object held in
                     * hostsProp's list.
                     */
                    override fun setValue(item: PgHost, value: TerraformReference?) {
                        item.subnet = value
                    }

                    override fun getEditor(item: PgHost): TerraformResourceComboBoxCellEditor = myEditor
                    override fun getRenderer(item: PgHost): TerraformResourceCellRenderer = myRenderer
                }

                class PublicIpColumn : BooleanColumn<PgHost>("Public IP", PgHost::publicIp)

                return ListTableModel(NameColumn(), ZoneColumn(), SubnetColumn(), PublicIpColumn())
            }

            /**
             * Finds the highest number n among names of the form "host-n" and returns host-(n+1).
             * Names host-1, host-3 and db give host-4; with no matching names the result is
             * host-1.
             */
            override fun createElement(): PgHost {
                val idx = (elements.mapNotNull { it.name }
                    .filter { it.startsWith("host-") }
                    .map { it.substringAfter("host-") }
                    .mapNotNull { it.toIntOrNull() }.maxOrNull() ?: 0) + 1
                return PgHost("host-$idx")
            }

            /**
             * Refuses to delete the last row, so the cluster always keeps at least one host.
             */
            override fun canDeleteElement(selection: PgHost): Boolean = elements.size > 1

            /**
             * copy() is shallow, so the clone shares its subnet reference with the original.
             */
            override fun cloneElement(variable: PgHost): PgHost = variable.copy()

            /**
             * A row whose name is null or blank counts as empty.
             */
            override fun isEmpty(element: PgHost): Boolean = element.name.isNullOrBlank()
        }
    }
}
