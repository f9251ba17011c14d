/*
 * Supplies a Helm chart description for a Kafka chart and a settings form whose choices are turned
 * into chart values in a YAML mapping. The form's observable properties hold every user choice.
 * The KRaft/ZooKeeper switch and the external-access checkbox both change which rows the listeners
 * table shows and which value blocks updateValues writes. The four KafkaListener objects are
 * created once and shared: the table edits them in place and updateValues reads them back, so
 * hiding a row keeps its edits.
 */
package com.telsaria.ampintellij.kubernetes.helm.charts.impl

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampdepl.ui.components.advancedGroup
import com.telsaria.ampintellij.docker.container.impl.mq.KafkaImage
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.DockerImageUtil
import com.telsaria.ampintellij.kubernetes.KubernetesBundle
import com.telsaria.ampintellij.kubernetes.helm.charts.ChartRepositories
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupport
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setChildMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.table.TableView
import com.intellij.util.text.SemVer
import com.intellij.util.text.nullize
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import javax.swing.DefaultCellEditor
import javax.swing.JTable
import javax.swing.ListSelectionModel
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * Registers the chart under the id "bitnami/kafka". createConfigurable passes that id as the image
 * prefix and "kafka" as the image name.
 */
class BitnamiKafkaChart : BaseHelmChartSupport() {

    override val id: String get() {
        return "bitnami/kafka"
    }

    override val title: String get() {
        return KubernetesBundle.message("helm.bitnami.kafka.title")
    }

    /**
     * Both names are "kafka", paired with the repository and home constants taken from
     * ChartRepositories.
     */
    private val myInfo = HelmChartSupport.Info(
        "kafka",
        "kafka",
        ChartRepositories.BITNAMI,
        ChartRepositories.BITNAMI_HOME
    )

    override val info: HelmChartSupport.Info get() = myInfo

    /**
     * A new Configurable is built on each call, so every form gets its own properties and its own
     * listener objects.
     */
    override fun createConfigurable(project: Project): Configurable =
        Configurable("kafka", id, KubernetesBundle.message("helm.bitnami.kafka.title"), project)

    /**
     * Holds the form state for one chart installation. mainContentPane builds the form bound to
     * this state, and updateValues writes the same state into the values YAML.
     */
    class Configurable(
        dockerImageName: String, dockerImagePrefix: String, dockerImageTitle: String, project: Project,
    ) : BaseHelmChartWithImageConfigurable(
        dockerImageName, dockerImagePrefix, dockerImageTitle,
        project,
    ) {

        // KRaft is supported by chart versions 22.0.0 and newer; unknown versions are assumed to support it
        private val kraftAvailable: ObservableProperty<Boolean> = chartMetadataProp.transform {
            // The chart version, when present, is parsed as a semantic version. For example,
            // "21.4.6" gives false and "22.1.0" gives true, while missing metadata or an
            // unparseable version leaves null.
            val kraftSupported = it?.version?.let { version -> SemVer.parseFromText(version) }
                ?.isGreaterOrEqualThan(22, 0, 0)
            // Null becomes true, so KRaft stays selectable until a known older version rules it
            // out.
            kraftSupported ?: true
        }

        // True selects KRaft and false selects ZooKeeper. Only the KRaft radio button is bound to
        // this property.
        private val enableKraftProp = graph.property(true)

        // The counts start at the values updateValues treats as defaults: 3 controller replicas
        // and 0 broker-only replicas are passed as null. The ZooKeeper count is written whenever
        // ZooKeeper is on.
        private val controllerReplicasProp = graph.property(3)
        private val brokerReplicasProp = graph.property(0)
        private val zookeeperReplicasProp = graph.property(1)

        // Controls the visibility of the external service options and the External table row, and
        // gates every external value block in updateValues.
        private val enableExternal = graph.property(false)
        // Holds one of the three service type constants from the companion object. The port row
        // hides for NODE_PORT and the domain row hides for LOAD_BALANCER.
        private val externalServiceTypeProp = graph.property(LOAD_BALANCER)
        // 9094 is the value passed as null; the port is only written for LoadBalancer and
        // ClusterIP.
        private val externalServicePortProp = graph.property(9094)
        // The validation rule requires it only for ClusterIP, but it is written for NodePort as
        // well.
        private val externalServiceDomainProp = graph.property("")

        // Metrics
        private val kafkaMetrics = graph.property(false)
        private val jmxMetrics = graph.property(false)
        // Shown and written only while ZooKeeper is in use.
        private val zookeeperMetrics = graph.property(false)

        //Kafka Listeners
        private val controllerListener = KafkaListener("Controller", "CONTROLLER", 9093, 9093, "SASL_PLAINTEXT")
        // Each listener starts at the name, container port and protocol that updateValues compares
        // against, so an unedited listener passes only nulls for those keys.
        private val clientListener = KafkaListener("Client", "CLIENT", 9092, 9092, "SASL_PLAINTEXT")
        private val interbrokerListener = KafkaListener("Inter-broker", "INTERNAL", 9094, 9094, "SASL_PLAINTEXT")
        private val externalListener = KafkaListener("External", "EXTERNAL", 9095, 9095, "SASL_PLAINTEXT")

        // One table instance is reused for the whole form; fillListenersTable swaps its rows.
        private val listenersTable = ListenersTable()

        init {
            // Forces ZooKeeper once chart metadata shows a version without KRaft. afterChange
            // reacts only to later changes, not to the value present at registration.
            kraftAvailable.afterChange {
                if (!it) enableKraftProp.set(false)
            }
            //Listeners table
            fillListenersTable()
            // Rebuilds the rows whenever either switch flips, so the Controller and External rows
            // appear and disappear with them.
            enableKraftProp.afterChange {
                fillListenersTable()
            }
            enableExternal.afterChange {
                fillListenersTable()
            }
        }

        // Fields are vars because the table's editable columns write into them. Name, ports and
        // protocol can become null through those edits.
        data class KafkaListener(
            var title: String,
            var name: String?,
            var containerPort: Int?,
            var servicePort: Int?,
            var protocol: String?,
        )

        // Rows are ordered Client, Controller (when KRaft is both available and chosen),
        // Inter-broker, then External (when enabled). For example, KRaft on and external access
        // off gives three rows.
        private fun fillListenersTable() {
            listenersTable.setItems(
                buildList {
                    add(clientListener)
                    if (kraftAvailable.get() && enableKraftProp.get()) {
                        add(controllerListener)
                    }
                    add(interbrokerListener)
                    if (enableExternal.get()) {
                        add(externalListener)
                    }
                }
            )
        }

        // A single-selection table of listeners. The title column is read-only, and the other four
        // columns write straight into the KafkaListener behind each row.
        class ListenersTable : TableView<KafkaListener>() {

            init {
                val kafkaListenersColumns = arrayOf(
                    TitleColumn(),
                    NameColumn(),
                    ProtocolColumn(),
                    ContainerPortColumn(),
                    ServicePortColumn(),
                )
                // The order of the array is the display order of the columns.
                setModelAndUpdateColumns(ListTableModel<KafkaListener>(*kafkaListenersColumns))
                setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
            }

            /**
             * Replaces the model's rows with the given list. The listener objects themselves are
             * reused, so earlier edits survive a rebuild.
             */
            fun setItems(items: List<KafkaListener>) = listTableModel.setItems(items)

            class TitleColumn : ColumnInfo<KafkaListener, String>("Listener") {
                override fun valueOf(item: KafkaListener?): String? = item?.title
                override fun getWidth(table: JTable?): Int = 100
            }

            class NameColumn : ColumnInfo<KafkaListener, String>("Name") {
                override fun valueOf(item: KafkaListener?): String? = item?.name
                override fun isCellEditable(item: KafkaListener?): Boolean = true
                /**
                 * A null row is ignored; any text, including empty text, is stored as given.
                 */
                override fun setValue(item: KafkaListener?, value: String?) {
                    item?.let { item.name = value }
                }
            }

            class ProtocolColumn : ColumnInfo<KafkaListener, String>("Protocol") {

                /**
                 * Created lazily and then shared by every row. One click starts editing, and the
                 * choices are the protocols from the companion object.
                 */
                private val cellEditor by lazy {
                    DefaultCellEditor(ComboBox(KAFKA_LISTENER_PROTOCOLS.toTypedArray()))
                        .apply { clickCountToStart = 1 }
                }

                override fun valueOf(item: KafkaListener?): String? = item?.protocol

                override fun isCellEditable(item: KafkaListener?): Boolean = true

                override fun getEditor(item: KafkaListener?): DefaultCellEditor = cellEditor

                override fun setValue(item: KafkaListener?, value: String?) {
                    item?.let { item.protocol = value }
                }

                override fun getWidth(table: JTable?): Int = 150
            }

            class ContainerPortColumn : ColumnInfo<KafkaListener, String>("Container Port") {
                override fun valueOf(item: KafkaListener?): String = item?.containerPort.toString()
                override fun isCellEditable(item: KafkaListener?): Boolean = true
                /**
                 * Blank or whitespace-only text becomes null and other text is parsed as Int. So
                 * "" and "abc" both store null, and "9100" stores 9100.
                 */
                override fun setValue(item: KafkaListener?, value: String?) {
                    item?.let { item.containerPort = value.nullize(true)?.toIntOrNull() }
                }

                override fun getWidth(table: JTable?): Int = 100
            }

            class ServicePortColumn : ColumnInfo<KafkaListener, String>("Service Port") {
                override fun valueOf(item: KafkaListener?): String = item?.servicePort.toString()
                override fun isCellEditable(item: KafkaListener?): Boolean = true
                /**
                 * Parsed the same way as the container port. A null service port is left out of
                 * the service ports block by updateValues.
                 */
                override fun setValue(item: KafkaListener?, value: String?) {
                    item?.let { item.servicePort = value.nullize(true)?.toIntOrNull() }
                }

                override fun getWidth(table: JTable?): Int = 100
            }
        }

        // Returns a builder that lays out the form when applied to a panel. The dialog is resized
        // whenever the KRaft switch, the external checkbox or the advanced group changes.
        override fun mainContentPane(dialog: HDialogWrapper): (Panel) -> Unit =
            {
                it.buttonsGroup {
                    row(DockerBundle.title("docker.container.synchronized")) {
                        // Inside the shared buttonsGroup, picking ZooKeeper unselects this button,
                        // which sets enableKraftProp to false through the binding. The button is
                        // disabled when the chart version lacks KRaft.
                        radioButton(KafkaImage.Synchronized.KRAFT.title)
                            .bindSelected(enableKraftProp)
                            .enabledIf(kraftAvailable)
                        // Left unbound, since its state is always the inverse of the KRaft button.
                        radioButton(KafkaImage.Synchronized.ZOOKEEPER.title)
                        contextHelp(DockerBundle.message("docker.container.mq.kafka.kraft.tooltip"))
                    }
                }
                enableKraftProp.afterChange { dialog.updateSizeDialog() }
                it.row { checkBox("Enable access to Kafka brokers outside the cluster").bindSelected(enableExternal) }
                it.panel {
                    indent {
                        buttonsGroup {
                            row("Service type:") {
                                radioButton(LOAD_BALANCER)
                                    .bindValue(externalServiceTypeProp, LOAD_BALANCER)
                                radioButton(NODE_PORT)
                                    .bindValue(externalServiceTypeProp, NODE_PORT)
                                radioButton(CLUSTER_IP)
                                    .bindValue(externalServiceTypeProp, CLUSTER_IP)
                            }
                        }
                        // Hidden for NodePort, matching updateValues, which writes the external
                        // port only for LoadBalancer and ClusterIP.
                        row("Service port:") {
                            intTextField()
                                .bindIntText(externalServicePortProp)
                                .align(AlignX.FILL)
                        }.visibleIf(externalServiceTypeProp.transform { it != NODE_PORT })
                        row("Service domain:") {
                            // The rule reports an error when its lambda returns true, that is,
                            // when the domain is blank and ClusterIP is selected. NodePort accepts
                            // an empty domain.
                            textField()
                                .bindText(externalServiceDomainProp)
                                .addValidationRule("Specify domain name") { it.text.isBlank() && externalServiceTypeProp.get() == CLUSTER_IP }
                                .align(AlignX.FILL)
                        }.visibleIf(externalServiceTypeProp.transform { it != LOAD_BALANCER })
                    }
                }.visibleIf(enableExternal)
                enableExternal.afterChange { dialog.updateSizeDialog() }
                it.group("Kafka Listeners") {
                    row {
                        // Wrapped in a scroll pane so the table's column headers are shown.
                        cell(JBScrollPane(listenersTable)).align(AlignX.FILL)
                    }
                }

                it.advancedGroup(dialog::updateSizeDialog) {
                    row("Metrics:") {
                        checkBox("Kafka").bindSelected(kafkaMetrics)
                        checkBox("JMX").bindSelected(jmxMetrics)
                        // ZooKeeper metrics and ZooKeeper replica controls show only while
                        // ZooKeeper is chosen.
                        checkBox("Zookeeper").bindSelected(zookeeperMetrics).visibleIf(enableKraftProp.not())
                    }
                    group("Replication") {
                        row("Kafka controller nodes:") {
                            intTextField().bindIntText(controllerReplicasProp).align(AlignX.FILL)
                        }
                        row("Kafka broker-only nodes:") {
                            intTextField().bindIntText(brokerReplicasProp).align(AlignX.FILL)
                        }
                        row("Zookeeper nodes:") {
                            intTextField().bindIntText(zookeeperReplicasProp).align(AlignX.FILL)
                        }.visibleIf(enableKraftProp.not())
                    }
                }
            }

        // Writes the form state into the chart values mapping under the given alias. Sections go
        // in a fixed order: image, name override, listeners, replica counts, metrics, service
        // ports, external access, service account and RBAC, then KRaft and ZooKeeper. The
        // controller listener, controller service port and external sections are not touched at
        // all while their switch is off.
        override fun updateValues(yamlMapping: YAMLMapping, alias: String) {
            val image = imageProp.get()
            // Keeping the default image removes earlier image overrides; otherwise only the parts
            // that differ from it are written, and a docker.io registry is left implicit.
            if (image != null && image != defaultImage) {
                // Destructures the chosen image into registry, repository and tag.
                val (imageRegistry, imageRepository, imageTag) = DockerImageUtil.parseImageParts(image)
                // Splits the default on its last colon. For example, "example/kafka:1.0" gives tag
                // "1.0" and repository "example/kafka", and each parsed part is compared with
                // these.
                val defaultTag = defaultImage?.substringAfterLast(':')
                val defaultRepository = defaultImage?.substringBeforeLast(':')

                yamlMapping.setChildMapping("image") {
                    setOrDelete("registry", imageRegistry.takeIf { it != "docker.io" })
                    setOrDelete("repository", imageRepository.takeIf { it != defaultRepository })
                    setOrDelete("tag", imageTag.takeIf { it != defaultTag })
                }
            } else {
                // Passes null for all three image keys; the cast gives the null a type so the call
                // resolves.
                yamlMapping.setChildMapping("image") { listOf("registry", "repository", "tag").forEach { setOrDelete(it, null as String?) } }
            }

            // The alias is written as the chart's fullnameOverride on every call.
            yamlMapping.setOrDelete("fullnameOverride", alias)

            yamlMapping.setChildMapping("listeners") {
                //Client
                setChildMapping("client") {
                    // Each listener key becomes null when it equals its starting value or was
                    // cleared. For example, a client container port of 9092 gives null, while 9192
                    // is written.
                    setOrDelete("name", clientListener.name.takeIf { it != "CLIENT" })
                    setOrDelete("containerPort", clientListener.containerPort.takeIf { it != 9092 })
                    setOrDelete("protocol", clientListener.protocol.takeIf { it != "SASL_PLAINTEXT" })
                }

                // Checks only enableKraftProp; the init listener keeps it false once KRaft is
                // known to be unavailable.
                if (enableKraftProp.get()) {
                    //Controller
                    setChildMapping("controller") {
                        setOrDelete("name", controllerListener.name.takeIf { it != "CONTROLLER" })
                        setOrDelete("containerPort", controllerListener.containerPort.takeIf { it != 9093 })
                        setOrDelete("protocol", controllerListener.protocol.takeIf { it != "SASL_PLAINTEXT" })
                    }
                }

                //Interbroker
                setChildMapping("interbroker") {
                    setOrDelete("name", interbrokerListener.name.takeIf { it != "INTERNAL" })
                    setOrDelete("containerPort", interbrokerListener.containerPort.takeIf { it != 9094 })
                    setOrDelete("protocol", interbrokerListener.protocol.takeIf { it != "SASL_PLAINTEXT" })
                }

                if (enableExternal.get()) {
                    setChildMapping("external") {
                        setOrDelete("name", externalListener.name.takeIf { it != "EXTERNAL" })
                        setOrDelete("containerPort", externalListener.containerPort.takeIf { it != 9095 })
                        setOrDelete("protocol", externalListener.protocol.takeIf { it != "SASL_PLAINTEXT" })
                    }
                }
            }

            yamlMapping.setChildMapping("controller") {
                val replicas = controllerReplicasProp.get()
                // For example, 3 gives null and 5 is written as 5.
                setOrDelete("replicaCount", replicas.takeIf { it != 3 })
            }

            yamlMapping.setChildMapping("broker") {
                val replicas = brokerReplicasProp.get()
                setOrDelete("replicaCount", replicas.takeIf { it != 0 })
            }

            yamlMapping.setChildMapping("metrics") {
                setChildMapping("kafka") {
                    // takeIf turns false into null, so only true is ever written as a value.
                    setOrDelete("enabled", kafkaMetrics.get().takeIf { it })
                }
                setChildMapping("jmx") {
                    setOrDelete("enabled", jmxMetrics.get().takeIf { it })
                }
            }

            yamlMapping.setChildMapping("service") {
                setChildMapping("ports") {
                    val clientPort = clientListener.servicePort
                    // Service ports come from the Service Port column. A cleared cell or a client
                    // port of 9092 both give null.
                    setOrDelete("client", clientPort.takeIf { it != null && it != 9092 })
                    if (enableKraftProp.get()) {
                        val controllerPort = controllerListener.servicePort
                        setOrDelete("controller", controllerPort.takeIf { it != null && it != 9093 })
                    }

                    val interbrokerPort = interbrokerListener.servicePort
                    setOrDelete("interbroker", interbrokerPort.takeIf { it != null && it != 9094 })

                    if (enableExternal.get()) {
                        val externalPort = externalListener.servicePort
                        setOrDelete("external", externalPort.takeIf { it != null && it != 9095 })
                    }
                }
            }

            yamlMapping.setChildMapping("externalAccess") {
                val enabled = enableExternal.get()
                // Yields true or null.
                setOrDelete("enabled", enabled.takeIf { enabled })

                if (enableExternal.get()) {
                    val serviceType = externalServiceTypeProp.get()

                    // Auto-discovery is enabled for LoadBalancer and NodePort, the same types that
                    // get serviceAccount and rbac creation further down.
                    if (serviceType == LOAD_BALANCER || serviceType == NODE_PORT) {
                        setChildMapping("autoDiscovery") {
                            setOrDelete("enabled", true)
                        }
                    }

                    // The controller and broker blocks get identical service settings: the type
                    // always, the external port for LoadBalancer and ClusterIP, and the domain for
                    // NodePort and ClusterIP. This matches the rows the form shows.
                    setChildMapping("controller") {
                        setChildMapping("service") {
                            setOrDelete("type", serviceType)
                            if (serviceType == LOAD_BALANCER || serviceType == CLUSTER_IP) {
                                setChildMapping("ports") {
                                    val externalPort = externalServicePortProp.get()
                                    // The external service port is compared with its own 9094
                                    // default, separately from the inter-broker listener's 9094.
                                    setOrDelete("external", externalPort.takeIf { it != 9094 })
                                }
                            }
                            if (serviceType == NODE_PORT || serviceType == CLUSTER_IP) {
                                val domain = externalServiceDomainProp.get()
                                setOrDelete("domain", domain)
                            }
                        }
                    }

                    setChildMapping("broker") {
                        setChildMapping("service") {
                            setOrDelete("type", serviceType)
                            if (serviceType == LOAD_BALANCER || serviceType == CLUSTER_IP) {
                                setChildMapping("ports") {
                                    val externalPort = externalServicePortProp.get()
                                    setOrDelete("external", externalPort.takeIf { it != 9094 })
                                }
                            }
                            if (serviceType == NODE_PORT || serviceType == CLUSTER_IP) {
                                val domain = externalServiceDomainProp.get()
                                setOrDelete("domain", domain)
                            }
                        }
                    }
                }

            }

            // For LoadBalancer and NodePort, serviceAccount.create and rbac.create are set to
            // true. With other types, or with external access off, these keys are not touched.
            if (enableExternal.get()) {
                val serviceType = externalServiceTypeProp.get()
                if (serviceType == LOAD_BALANCER || serviceType == NODE_PORT) {
                    yamlMapping.setChildMapping("serviceAccount") {
                        setOrDelete("create", true)
                    }

                    yamlMapping.setChildMapping("rbac") {
                        setOrDelete("create", true)
                    }
                }
            }

            // ZooKeeper is used when the chart lacks KRaft or the user picked it. For example, a
            // chart version 21.x gives true regardless of the radio buttons.
            val zookeeperEnabled = !kraftAvailable.get() || !enableKraftProp.get()

            // The kraft block is touched only for charts that support KRaft, and then carries an
            // explicit true or false.
            if (kraftAvailable.get()) {
                yamlMapping.setChildMapping("kraft") {
                    setOrDelete("enabled", enableKraftProp.get())
                }
            }

            yamlMapping.setChildMapping("zookeeper") {
                setOrDelete("enabled", zookeeperEnabled)
                if (zookeeperEnabled) {
                    // Written as is, even when it equals the initial 1.
                    setOrDelete("replicaCount", zookeeperReplicasProp.get())
                    setChildMapping("metrics") {
                        setOrDelete("enabled", zookeeperMetrics.get().takeIf { it })
                    }
                }
            }
        }
    }

    /**
     * These service type strings serve as both radio button labels and YAML values.
     */
    companion object {
        const val LOAD_BALANCER = "LoadBalancer"
        const val NODE_PORT = "NodePort"
        const val CLUSTER_IP = "ClusterIP"

        /**
         * Kafka security protocol names offered by the protocol column's combo box; every listener
         * starts with SASL_PLAINTEXT.
         */
        val KAFKA_LISTENER_PROTOCOLS =
            listOf(
                "PLAINTEXT",
                "SASL_PLAINTEXT",
                "SASL_SSL",
                "SSL",
            )
    }
}
