/*
 * Builds the compose-service dialog for a Kafka container and turns its choices into a service
 * model. The image field drives the rest: a change to the image picks the provider and decides
 * whether KRaft and Zookeeper modes are offered, which sets the synchronization mode, which then
 * rebuilds the default listener rows. The listener table is the single source for published ports,
 * advertised and bound listeners and the security protocol map written by updateModel. The
 * Zookeeper combo box keeps the shared depends-on property in step with the chosen Zookeeper
 * service.
 */
package com.telsaria.ampintellij.docker.container.impl.mq

import com.intellij.ui.layout.ComponentPredicate
import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceDependsOnModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.container.impl.infrastructure.ZookeeperDockerImageSupport
import com.telsaria.ampintellij.docker.container.util.PortPublisher
import com.telsaria.ampintellij.docker.msg.DockerBundle.message
import com.telsaria.ampintellij.docker.msg.DockerBundle.title
import com.telsaria.ampintellij.docker.util.ui.visibleIf
import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampintellij.ui.EditorTable
import com.intellij.icons.AllIcons
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.bind
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.observable.util.whenTableChanged
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.addExtension
import com.intellij.openapi.ui.validation.DialogValidationRequestor
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.selected
import com.intellij.util.text.SemVer
import com.intellij.util.ui.ListTableModel
import java.util.Locale
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.plaf.basic.BasicComboBoxEditor

class KafkaDockerConfigurationDialog(
    imageSupport: KafkaDockerImageSupport,
    composeFile: ComposeFile
) : DockerServiceConfigurationDialog<KafkaDockerImageSupport>(imageSupport, composeFile) {

    /**
     * Starts as null and gets a value only when the image listener in init runs; each non-null
     * change rebuilds the predefined listener rows.
     */
    private val synchronizedProp: GraphProperty<KafkaImage.Synchronized?> = graph.property(null)
    private val persistDataProp: GraphProperty<Boolean> = graph.property(true)
    private val providerProp: GraphProperty<KafkaImage.Provider> = graph.property(KafkaImage.Provider.CONFLUENTINC)
    /**
     * Holds the selected Zookeeper service name; the blank string means none is selected, and the
     * combo box list starts with that blank entry.
     */
    private val zookeeperProp: GraphProperty<String> = graph.property("")
    private val listenersTable = ListenersTable(myServiceNameProp)
    private val kraftAvailable: GraphProperty<Boolean> = graph.property(true)
    private val zookeeperAvailable: GraphProperty<Boolean> = graph.property(false)
    /**
     * Becomes true only when the provider cannot be read from the image name, so the user must
     * pick one by hand.
     */
    private val showProviderButtons: GraphProperty<Boolean> = graph.property(false)

    init {
        synchronizedProp.afterChange {
            if (it != null) {
                updateListeners(it)
            }
        }
        // The provider is updated before the version checks below read providerProp. If the image
        // names no provider, the value from the radio buttons is kept.
        myImageProp.afterChange { it ->
            val provider = KafkaUtils.getProviderFromImage(it)
            if (provider == null) {
                showProviderButtons.set(true)
            } else {
                providerProp.set(provider)
                showProviderButtons.set(false)
            }
            // A tag-less image yields "latest", which hides the mode choice and forces KRaft.
            // Example: CONFLUENTINC with tag 7.5.0 gives zookeeperAvailable true (7.5 < 8) and
            // kraftAvailable true (7.5 ≥ 7.4), so KRAFT is chosen and both radio buttons show.
            val version = it.substringAfterLast(':', "latest")
            val versionText = SemVer.parseFromText(version)
            // Zookeeper is offered only for a concrete tag that is unparsable, or below 8.0.0 for
            // CONFLUENTINC and below 4.0.0 for BITNAMI. The && pairs bind tighter than the ||, so
            // a null SemVer alone is enough.
            zookeeperAvailable.set(
                !version.contains("latest") && (versionText == null ||
                        (providerProp.get() != KafkaImage.Provider.CONFLUENTINC ||
                                !versionText.isGreaterOrEqualThan(8, 0, 0))
                        && (providerProp.get() != KafkaImage.Provider.BITNAMI ||
                        !versionText.isGreaterOrEqualThan(4, 0, 0)))
            )
            // KRaft needs "latest", or a parsed version of at least 7.4.0 for CONFLUENTINC or
            // 3.3.0 for BITNAMI. An unparsable tag therefore disables it. Example: CONFLUENTINC
            // with tag 7.2.0 leaves only ZOOKEEPER.
            kraftAvailable.set(
                (version.contains("latest")) || (versionText != null &&
                        ((providerProp.get() == KafkaImage.Provider.CONFLUENTINC && versionText.isGreaterOrEqualThan(7, 4, 0)) ||
                                (providerProp.get() == KafkaImage.Provider.BITNAMI && versionText.isGreaterOrEqualThan(3, 3, 0))))
            )
            // Prefers KRaft whenever it is allowed. Setting the mode fires the listener that
            // regenerates the predefined table rows.
            if (kraftAvailable.get()) {
                synchronizedProp.set(KafkaImage.Synchronized.KRAFT)
            } else {
                synchronizedProp.set(KafkaImage.Synchronized.ZOOKEEPER)
            }
        }
    }

    override fun createCenterFields(panel: Panel) {
        with(panel) {
            group(title = message("docker.container.mq.kafka.settings")) {
                // The whole mode choice is hidden when Zookeeper is not available, since KRaft is
                // then the only outcome.
                buttonsGroup {
                    row(title("docker.container.synchronized")) {
                        radioButton(KafkaImage.Synchronized.KRAFT.title)
                            .bindValue(synchronizedProp, KafkaImage.Synchronized.KRAFT)
                            .enabledIf(kraftAvailable)
                        radioButton(KafkaImage.Synchronized.ZOOKEEPER.title)
                            .bindValue(synchronizedProp, KafkaImage.Synchronized.ZOOKEEPER)
                        contextHelp(message("docker.container.mq.kafka.kraft.tooltip"))
                    }
                }.visibleIf(zookeeperAvailable)
                row("Zookeeper service:") {
                    cell(zookeeperSelect()).align(AlignX.FILL)
                }.visibleIf(synchronizedProp.transform { it == KafkaImage.Synchronized.ZOOKEEPER }) {
                    updateSizeDialog()
                }
                group(message("docker.container.mq.kafka.external.listeners")) {
                    row {
                        // Changes to the table re-run validation. On apply it fails if any row
                        // lacks a name or port, has port 0, or has a non-zero external port that
                        // PortPublisher reports as occupied in the compose file.
                        cell(listenersTable.component)
                            .align(AlignX.FILL)
                            .validationRequestor(DialogValidationRequestor { parentDisposable, validate ->
                                listenersTable.tableView.whenTableChanged(parentDisposable) { validate() }
                            })
                            .validationOnApply {
                                return@validationOnApply if (listenersTable.tableView.items.isNotEmpty()
                                    && listenersTable.tableView.items.any { listener ->
                                        if (listener.name == null
                                            || listener.port == null
                                            || listener.port == 0
                                            || (listener.externalPort != 0
                                                    && PortPublisher.isPortOccupied(composeFile, listener.externalPort!!))
                                        ) {
                                            return@any true
                                        } else {
                                            return@any false
                                        }
                                    }
                                ) error(message("docker.container.table.error.valid")) else null
                            }
                    }
                }.topGap(TopGap.NONE)
                this.persistDataInput(persistDataProp)
            }
        }
    }

    override fun createImageField(panel: Panel) {
        super.createImageField(panel)
        with(panel) {
            buttonsGroup {
                row(title("docker.container.provider")) {
                    // Starts with the CONFLUENTINC button selected, matching providerProp's
                    // initial value. These buttons matter only while the image does not reveal the
                    // provider.
                    radioButton(KafkaImage.Provider.CONFLUENTINC.title).onChanged {
                        providerProp.set(KafkaImage.Provider.CONFLUENTINC)
                    }.selected(true)
                    radioButton(KafkaImage.Provider.BITNAMI.title).onChanged {
                        providerProp.set(KafkaImage.Provider.BITNAMI)
                    }
                    contextHelp(message("docker.container.mq.kafka.provider.tooltip"))
                }
            }.visibleIf(ComponentPredicate.fromObservableProperty(showProviderButtons))
            showProviderButtons.afterChange { updateSizeDialog() }
        }
    }

    /**
     * Left empty because published ports come from the listener table in updateModel.
     */
    override fun createPortsSection(panel: Panel) {
        // hide
    }

    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        // Mounts a named volume "<service>_data" at the data path of the chosen provider.
        if (persistDataProp.get()) {
            model.volumes.add(
                ServiceVolumeModel.Mutable(
                    type = ServiceVolumeType.VOLUME,
                    source = "${name}_data",
                    target = providerProp.get().dataPath,
                )
            )
        }
        // One more than the existing services with the same image base. It serves as the
        // replication factor and as the broker or node id. Example: one such service already
        // present gives 2.
        val count = composeFile.getCountServicesWithTheSameImage(providerProp.get().imageBase) + 1
        val listeners: List<Listener> = listenersTable.tableView.items
        // Rows with external port 0, such as CONTROLLER, are left out of the advertised listeners.
        val internalListeners = getListenerString(listeners.filter {
            it.externalPort!! != 0
        }, name)
        val listenerSet = getListenerString(
            listeners.map {
                if (it.preDefined == true && it.hostName == "localhost") it.copy(hostName = "0.0.0.0") else it
            }, name
        )
        val security = getSecurityProtocol(listeners)
        // Only rows with a non-zero external port are published, and any row for which computePort
        // returns null is dropped.
        model.ports = listeners.filter {
            it.externalPort == null || it.externalPort != 0
        }.mapNotNull { item ->
            PortPublisher.computePort(composeFile, item.port!!, item.externalPort!!)
        }.toMutableList()
        model.envs = sequence {
            yield(getEnvForProvider("ADVERTISED_LISTENERS") to internalListeners)
            yield(getEnvForProvider("LISTENER_SECURITY_PROTOCOL_MAP") to security)
            yield(getEnvForProvider("OFFSETS_TOPIC_REPLICATION_FACTOR") to count.toString())
            yield(getEnvForProvider("INTER_BROKER_LISTENER_NAME") to "PLAINTEXT")
            // Zookeeper mode writes a broker id, plus LISTENERS only for BITNAMI. KRaft mode
            // writes a node id, a generated cluster id, combined roles and a single voter
            // "<count>@<service>:9093", then returns early so no Zookeeper connect string is ever
            // added.
            if (synchronizedProp.get() != KafkaImage.Synchronized.KRAFT) {
                yield(getEnvForProvider("BROKER_ID") to count.toString())
                if (providerProp.get() == KafkaImage.Provider.BITNAMI) {
                    yield(getEnvForProvider("LISTENERS") to listenerSet)
                }
            } else {
                yield(getEnvForProvider("NODE_ID") to count.toString())
                yield(getEnvForProvider("CLUSTER_ID") to KafkaUtils.generateClusterId())
                yield(getEnvForProvider("PROCESS_ROLES") to "controller,broker")
                yield(getEnvForProvider("CONTROLLER_QUORUM_VOTERS") to "$count@$name:9093")
                yield(getEnvForProvider("CONTROLLER_LISTENER_NAMES") to "CONTROLLER")
                yield(getEnvForProvider("LISTENERS") to listenerSet)
                return@sequence
            }
            if (zookeeperProp.get().isNotBlank()) {
                // The connect string is the service name plus the target of the first port of the
                // merged Zookeeper service.
                val host =
                    "${zookeeperProp.get()}:${composeFile.mergedServices[zookeeperProp.get()]?.composeService?.ports?.get(0)?.target}"
                yield(getEnvForProvider("ZOOKEEPER_CONNECT") to host)
            }
        }.toMap().toMutableMap()
        // The dependency is added whenever a Zookeeper name is selected, without adding the same
        // name twice.
        if (zookeeperProp.get().isNotBlank()) {
            if (model.dependsOns.none { it.name == zookeeperProp.get() }) {
                model.dependsOns.add(
                    ServiceDependsOnModel.Mutable(
                        name = zookeeperProp.get(),
                    )
                )
            }
        }
    }

    override fun setImageLabelIfRequired(model: ComposeServiceModel.Mutable) {
        // Takes the text before the first colon. A label of the lowercase provider title plus
        // "/kafka" is set when the image is absent or its base matches neither provider.
        val imageName = model.image?.split(":")?.firstOrNull()
        if (imageName == null
            || KafkaImage.Provider.CONFLUENTINC.imageBase != imageName
            && KafkaImage.Provider.BITNAMI.imageBase != imageName
        ) {
            model.labels["amplicode.image"] =
                "${providerProp.get().title.lowercase(Locale.getDefault())}/kafka"
        }
    }

    private fun getEnvForProvider(env: String): String {
        return KafkaUtils.getEnvForProvider(providerProp.get(), env)
    }

    private fun zookeeperSelect(): JComponent {
        // The leading blank entry stands for "no Zookeeper". The stable descending sort moves
        // services whose name contains a Zookeeper-like fragment, or whose image mentions
        // zookeeper, to the top, and keeps the original order otherwise.
        val services: MutableList<String> = mutableListOf("")
        services.addAll(composeFile.allServices.toList()
            .sortedByDescending { (name, model) ->
                if (listOf("zookeeper", "zk", "zkeeper").any {
                        name.contains(it)
                    } || model?.image?.contains("zookeeper") == true
                ) 1 else 0
            }.map { (name, _) -> name })
        val box = ComboBox(services.toTypedArray())
        box.bind(zookeeperProp)
        // Runs for both the deselected and the selected item. It removes the event item from
        // depends-on and then adds the current non-blank selection, so the previous Zookeeper
        // dependency is replaced.
        box.addItemListener {
            if (it.itemSelectable.selectedObjects.isNotEmpty()) {
                val item = it.itemSelectable.selectedObjects[0]
                val dependsOnList = mutableListOf<String>()
                dependsOnList.addAll(myDependsOnProp.get())
                dependsOnList.remove(it.item)
                if (item != null && item != "") {
                    dependsOnList.add(it.itemSelectable.selectedObjects[0] as String)
                }
                myDependsOnProp.set(dependsOnList)
            }
        }
        box.isEditable = true
        box.editor = object : BasicComboBoxEditor() {
            override fun createEditorComponent(): ExtendableTextField {
                val myTextField = ExtendableTextField()
                // The inline add button creates a new Zookeeper service in the compose file. Its
                // name is added to the list and shown in the editor.
                myTextField.addExtension(
                    AllIcons.General.InlineAdd,
                    AllIcons.General.InlineAddHover,
                    message("docker.container.security.kafka.zookeeper.new")
                ) {
                    DockerImageSupport.addContainerToComposeFile(
                        ZookeeperDockerImageSupport::class.java, composeFile
                    ) {
                        box.addItem(it)
                        super.setItem(it)
                    }
                }
                myTextField.border = null
                return myTextField
            }
        }
        return box
    }

    private fun updateListeners(it: KafkaImage.Synchronized) {
        // User-added rows (preDefined false) survive a mode change; predefined rows are rebuilt.
        // PLAINTEXT has a null host, so it renders and is written as the service name. External
        // ports are the published values PortPublisher computes for 29092 and 9092.
        val currentListeners = listenersTable.tableView.items.filter {
            it.preDefined == false
        }.toMutableList()
        currentListeners.add(
            Listener(
                "PLAINTEXT",
                null,
                29092,
                PortPublisher.computePort(composeFile, 29092).published?.value!!,
                true
            )
        )
        currentListeners.add(
            Listener(
                "PLAINTEXT_HOST",
                "localhost",
                9092,
                PortPublisher.computePort(composeFile, 9092).published?.value!!,
                true
            )
        )
        // The controller listener exists only in KRaft mode. Its external port 0 keeps it
        // unpublished and out of the advertised listeners.
        if (it == KafkaImage.Synchronized.KRAFT) {
            currentListeners.add(Listener("CONTROLLER", null, 9093, 0, true))
        }
        // The descending sort on the nullable flag puts predefined rows first.
        listenersTable.loadData(currentListeners.sortedByDescending { it.preDefined })
    }


    private fun getSecurityProtocol(listeners: List<Listener>): String {
        // Maps every listener name to PLAINTEXT, e.g.
        // "PLAINTEXT:PLAINTEXT,PLAINTEXT_HOST:PLAINTEXT".
        return listeners.joinToString(separator = ",") {
            "${it.name?.uppercase()}:PLAINTEXT"
        }
    }

    private fun getListenerString(listeners: List<Listener>, serviceName: String): String {
        return listeners.joinToString(separator = ",") {
            "${it.name?.uppercase()}://${it.hostName ?: serviceName}:${it.port}"
        }
    }

    /**
     * BITNAMI images take the ".sh" script name. Zookeeper mode always probes 29092, while KRaft
     * probes the container port of the first published listener whose host contains localhost.
     */
    private fun getHealthCheck(listeners: List<Listener>): ServiceHealthCheckModel.Mutable {
        var cmd = "kafka-topics"
        if (providerProp.get() == KafkaImage.Provider.BITNAMI) {
            cmd = "$cmd.sh"
        }
        var port = 29092
        if (synchronizedProp.get() == KafkaImage.Synchronized.KRAFT) {
            port = listeners.first {
                (it.externalPort == null || it.externalPort != 0) && it.hostName?.contains("localhost") == true
            }.port!! // from listeners
        }
        return ServiceHealthCheckModel.Mutable(
            test = "$cmd --bootstrap-server localhost:$port --list", interval = "30s"
        )
    }

    /**
     * A listener row. An external port of 0 means not published, and preDefined marks the rows
     * that updateListeners regenerates.
     */
    data class Listener(
        var name: String?,
        var hostName: String?,
        var port: Int?,
        var externalPort: Int?,
        var preDefined: Boolean?,
    ) : PgKeepClassMembers

    /**
     * An editable table whose host column shows the current service name in gray italics for a
     * blank host. It repaints when the service name changes.
     */
    class ListenersTable(serviceNameProp: ObservableProperty<String>) : EditorTable<Listener>() {

        override fun createListModel(): ListTableModel<Listener> {
            val nameColumn = object : StringColumn<Listener>("Listener", Listener::name) {
                override fun getDescription(element: Listener): String {
                    return "Listener name"
                }
            }
            val hostNameColumn = object : StringColumn<Listener>("Host", Listener::hostName) {
                override fun getDescription(element: Listener): String {
                    return "Host"
                }

                override fun getRenderer(element: Listener?) = hostCellRenderer
            }
            val portColumn = object : IntegerColumn<Listener>("Port", Listener::port) {
                override fun getDescription(element: Listener): String {
                    return "Port"
                }
            }
            val externalPortColumn = object : IntegerColumn<Listener>("External port", Listener::externalPort) {
                override fun getDescription(element: Listener): String {
                    return "External port"
                }
            }
            return ListTableModel(nameColumn, hostNameColumn, portColumn, externalPortColumn)
        }

        init {
            serviceNameProp.afterChange {
                refreshValues()
            }
        }

        private val hostCellRenderer = object : ColoredTableCellRenderer() {
            override fun customizeCellRenderer(
                table: JTable,
                value: Any?,
                selected: Boolean,
                hasFocus: Boolean,
                row: Int,
                column: Int
            ) {
                val strValue = value?.toString()
                if (strValue.isNullOrBlank()) {
                    append(serviceNameProp.get(), SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES)
                } else {
                    append(strValue)
                }
            }
        }

        /**
         * Replaces the rows in place and hands the same list to the view model.
         */
        fun loadData(listeners: List<Listener>) {
            elements.clear()
            elements.addAll(listeners)
            tableView.tableViewModel.items = elements
        }

        override fun createElement(): Listener {
            return EMPTY_LISTENER.copy()
        }

        /**
         * Returns true unless name, host and a non-zero port are all set. Predefined rows with a
         * null host, such as PLAINTEXT, therefore count as empty here.
         */
        override fun isEmpty(element: Listener?): Boolean {
            return !(element?.name != null
                    && element.hostName != null
                    && element.port != null
                    && element.port != 0)
        }

        override fun cloneElement(variable: Listener?): Listener {
            return variable!!.copy()
        }

        override fun canDeleteElement(selection: Listener?): Boolean {
            return true
        }

        companion object {
            /**
             * The template for new rows; each new row is a copy, so edits never touch the shared
             * instance.
             */
            val EMPTY_LISTENER = Listener("", "", 0, 0, false)
        }

    }

}
