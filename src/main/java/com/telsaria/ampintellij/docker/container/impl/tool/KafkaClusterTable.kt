/*
 * Edits a list of named Kafka clusters in a two-column table of name and servers. The servers cell
 * is one string joined and split on ", ", and it is resolved into server entries through
 * KafkaUtils using the compose service descriptors. createListModel assigns the lateinit servers
 * column, so loadServices works only after it has run. loadData replaces every row from a map of
 * cluster name to server list.
 */
package com.telsaria.ampintellij.docker.container.impl.tool

import com.telsaria.ampdepl.ui.components.MultiselectTextField
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.impl.mq.KafkaUtils
import com.telsaria.ampintellij.ui.EditorTable
import com.intellij.execution.util.ListTableWithButtons
import com.intellij.execution.util.setVisibleRowCount
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.util.ui.ListTableModel
import java.awt.Component
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.AbstractCellEditor
import javax.swing.JTable
import javax.swing.table.TableCellEditor

class KafkaClusterTable : EditorTable<KafkaCluster>() {

    init {
        setVisibleRowCount(3)
    }

    private class ServersColumn : ListTableWithButtons.ElementsColumnInfoBase<KafkaCluster>("Servers") {

        private var serviceNames = listOf<String>()
        private var serviceDescriptors = mapOf<String, ComposeServiceDescriptor>()

        fun loadServices(services: Map<String, ComposeServiceDescriptor>) {
            // put kafka services at the head of the list
            serviceNames = services.values.sortedByDescending {
                // Kafka-looking services get key 1 and sort first. The sort is stable, so services
                // with equal keys keep the map's order: "db", "kafka1" becomes "kafka1", "db".
                when {
                    it.imageSupport?.key == "kafka" -> 1
                    it.name.contains("kafka") -> 1
                    it.composeService.image?.contains("kafka") == true -> 1
                    else -> 0
                }
            }.map { it.name }
            // The descriptors are kept for setValue, which resolves typed names against them.
            serviceDescriptors = services
        }

        override fun valueOf(item: KafkaCluster?): String? {
            // A list like ["a:9092", "b:9092"] is shown as "a:9092, b:9092". A null item yields
            // null.
            return item?.servers?.joinToString(", ")
        }

        override fun setValue(item: KafkaCluster?, value: String?) {
            if (!value.isNullOrBlank()) {
                // The split is on the exact ", " separator, so text joined by a bare comma stays a
                // single entry.
                val servicesList = value.split(", ").toList()
                item?.servers = KafkaUtils.getKafkaListServicePort(serviceDescriptors, servicesList)
            } else {
                // Blank or null text clears the cluster's servers.
                item?.servers = listOf()
            }
        }

        override fun getEditor(item: KafkaCluster?): TableCellEditor {
            return object : AbstractCellEditor(), TableCellEditor {

                private lateinit var field: MultiselectTextField

                /**
                 * Each editor gets two independent properties. The first holds entries that match
                 * known service names, and the second holds everything else exactly as typed.
                 */
                private val servicesProp = PropertyGraph().property(listOf<String>())
                private val servicesManuallyProp = PropertyGraph().property(listOf<String>())

                override fun getCellEditorValue(): Any {
                    // This returns the raw text, which the table later passes to setValue for
                    // splitting.
                    return field.text
                }

                private fun handleServicesString(servicesStr: String) {
                    // On blank input both properties keep their current values, which are empty
                    // lists on a fresh editor.
                    if (servicesStr.isNotBlank()) {
                        val servicesForField = mutableListOf<String>()
                        val servicesAddedByManually = mutableSetOf<String>()
                        servicesStr.split(", ").forEach {
                            // Only the part before the first colon is matched. "kafka:9092" with a
                            // known "kafka" becomes the bare name "kafka", while "host:9092" with
                            // no match is kept whole as a manual entry.
                            val name = it.split(":").first()
                            if (serviceNames.contains(name)) {
                                servicesForField.add(name)
                            } else {
                                servicesAddedByManually.add(it)
                            }
                        }
                        servicesProp.set(servicesForField)
                        servicesManuallyProp.set(servicesAddedByManually.toList())
                    }
                }

                override fun getTableCellEditorComponent(
                    table: JTable?,
                    value: Any?,
                    isSelected: Boolean,
                    row: Int,
                    column: Int
                ): Component {
                    handleServicesString(value as String)

                    // A new field is built on every edit. The suggestion lambda reads serviceNames
                    // when it is invoked, so a later loadServices is reflected.
                    field = MultiselectTextField(null, ", ", "Services", { serviceNames }).apply {
                        isEditable = true
                        // Known service names come first, followed by manual entries.
                        items = servicesProp.get() + servicesManuallyProp.get()

                        // The flag skips the handler while it is already running, so a text change
                        // raised while servicesProp is being set does not recurse.
                        val mutex = AtomicBoolean()
                        whenTextChanged {
                            if (mutex.compareAndSet(false, true)) {
                                try {
                                    servicesProp.set(items)
                                } finally {
                                    mutex.set(false)
                                }
                            }
                        }
                    }

                    return field
                }

            }
        }

        override fun isCellEditable(item: KafkaCluster?): Boolean {
            return  true
        }

        override fun getDescription(element: KafkaCluster?): String {
            return ""
        }
    }

    private lateinit var serversColumn: ServersColumn

    override fun createListModel(): ListTableModel<KafkaCluster> {
        val nameColumn = object : StringColumn<KafkaCluster>("Name", KafkaCluster::name) {
            override fun getDescription(element: KafkaCluster): String? {
                return "Name"
            }
        }

        serversColumn = ServersColumn()

        return ListTableModel(nameColumn, serversColumn)
    }

    fun loadServices(services: Map<String, ComposeServiceDescriptor>) {
        serversColumn.loadServices(services)
    }

    fun loadData(data: Map<String, MutableList<String>>) {
        elements.clear()
        elements.addAll(
            data.map {
                // Each map entry becomes one row, in the map's iteration order.
                KafkaCluster(it.key, it.value)
            }
        )
        // The view model must be given the refilled list, or the table keeps showing the old rows.
        tableView.tableViewModel.items = elements
    }

    override fun createElement(): KafkaCluster {
        // Copying keeps new rows from sharing the companion's instance.
        return EMPTY_CLUSTER.copy()
    }

    override fun canDeleteElement(selection: KafkaCluster?): Boolean {
        return true
    }

    override fun cloneElement(variable: KafkaCluster?): KafkaCluster {
        return variable!!.copy()
    }

    override fun isEmpty(element: KafkaCluster?): Boolean {
        // A row with the name "" but with servers does not count as empty. Only a null name or no
        // servers does.
        return (element?.name == null || element.servers.isNullOrEmpty())
    }

    companion object {
        val EMPTY_CLUSTER = KafkaCluster("", listOf())
    }
}
