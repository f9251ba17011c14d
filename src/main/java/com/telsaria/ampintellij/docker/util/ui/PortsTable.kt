/*
 * Shows an editable table of container ports and the host ports they publish to for a compose
 * file, one Port row each. The ports property turns rows into a map keyed by container port and
 * back, so reads and writes go through that conversion. Rows start from knownPorts, with publish
 * ports suggested by PortPublisher. addContainerPort and removeContainerPort keep the
 * containerPorts list in step so that a port is added only once. bindPorts ties an observable
 * property to the table in both directions.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.util.PortPublisher
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.execution.util.ListTableWithButtons
import com.intellij.execution.util.setVisibleRowCount
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenTableChanged
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.util.ui.ListTableModel
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.DefaultCellEditor
import javax.swing.JTable
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

class PortsTable(
  internal val composeFile: ComposeFile,
  knownPorts: List<Int> = emptyList()
) : ListTableWithButtons<PortsTable.Port>() {
  /**
   * Container ports already in the table; addContainerPort checks it to skip duplicates, and
   * initPorts resets it.
   */
  private val containerPorts = knownPorts.toMutableList()

  init {
    // For knownPorts [80], this builds {80 to the port PortPublisher suggests} and then one row
    // from it.
    setValues(knownPorts.associate { it to PortPublisher.computePublishPort(it, composeFile) }.portsList)
    setVisibleRowCount(3)
  }

  /**
   * An empty or blank published port is drawn as grey "Random" text instead of an empty cell.
   */
  internal val publishedPortCellRenderer = object : ColoredTableCellRenderer() {
    override fun customizeCellRenderer(table: JTable, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
      val stringValue = value?.toString()
      if (stringValue.isNullOrBlank()) {
        append("Random", SimpleTextAttributes.GRAYED_ATTRIBUTES)
      } else {
        append(stringValue)
      }
    }
  }

  data class Port(var containerPort: Int?, var publishedPort: Int? = null)

  var ports: Map<Int, Int?>
    get() = elements.portsMap
    set(value) {
      setValues(value.portsList)
    }

  /**
   * Rows without a container port are dropped, and a repeated container port keeps its last row:
   * rows (80, 8080) and (80, null) give {80: null}.
   */
  private val List<Port>.portsMap get() = filter { it.containerPort != null }.associate { it.containerPort!! to it.publishedPort }
  private val Map<Int, Int?>.portsList get() = map { Port(it.key, it.value) }

  fun bindPorts(property: ObservableMutableProperty<Map<Int, Int?>>): PortsTable {
    // Prevents table and property updates from triggering each other in a loop
    val mutex = AtomicBoolean()
    // Pushes the table's current map into the property once, before the listeners are attached.
    if (mutex.compareAndSet(false, true)) {
      try {
        property.set(ports)
      } finally {
        mutex.set(false)
      }
    }
    // Each table edit writes the whole map to the property; the flag is set meanwhile, so the
    // afterChange handler below does not rewrite the rows.
    tableView.whenTableChanged {
      if (mutex.compareAndSet(false, true)) {
        try {
          property.set(ports)
        } finally {
          mutex.set(false)
        }
      }
    }
    // A new property value replaces all rows; the flag keeps the resulting table change from being
    // sent back to the property.
    property.afterChange {
      if (mutex.compareAndSet(false, true)) {
        try {
          ports = it
        } finally {
          mutex.set(false)
        }
      }
    }

    return this
  }

  override fun createToolbarDecorator(): ToolbarDecorator = ToolbarDecorator.createDecorator(tableView)
    .setToolbarPosition(ActionToolbarPosition.LEFT)

  /**
   * Resets the duplicate list to the map's keys before showing them, so addContainerPort later
   * skips any of those ports.
   */
  fun initPorts(ports: Map<Int, Int?>): PortsTable {
    containerPorts.clear()
    containerPorts += ports.keys
    this.ports = ports

    return this
  }

  fun loadData(composeFile: ComposeFile, ports: Map<Int, Int?>) {
    elements.clear()
    elements += ports.map {
      val port = PortPublisher.computePort(composeFile, it.key, it.value)

      // The target must be non-null here; a row with no published port keeps it null and shows
      // as Random.
      Port(port.target!!, port.published?.value)
    }

    tableView.tableViewModel.items = elements

    refreshValues()
  }

  fun addContainerPort(containerPort: Int) {
    // Duplicates are judged by containerPorts, not by the rows currently shown.
    if (containerPorts.contains(containerPort)) return
    containerPorts += containerPort
    val port = Port(containerPort, PortPublisher.computePublishPort(containerPort, composeFile))
    elements.add(port)
    tableView.tableViewModel.items = elements
    refreshValues()
  }

  fun removeContainerPort(containerPort: Int) {
    containerPorts -= containerPort
    val items = tableView.tableViewModel.items
    items.firstOrNull {
      it.containerPort == containerPort
    }?.let {
      elements.remove(it)
      tableView.tableViewModel.items = elements
    } ?: return
    refreshValues()
  }

  override fun createListModel(): ListTableModel<Port> {
    return ListTableModel(
      publishedPortColumn(), containerPortColumn()
    )
  }

  /**
   * A new row gets container port 0, not null, so isEmpty treats it as filled.
   */
  override fun createElement(): Port = Port(0, null)

  override fun isEmpty(element: Port) = element.containerPort == null

  override fun canDeleteElement(selection: Port): Boolean = true

  override fun cloneElement(variable: Port): Port = variable.copy()

  private fun containerPortColumn() = object : ElementsColumnInfoBase<Port>(DockerBundle.message("docker.container.port.container")) {
    override fun valueOf(item: Port) = "${item.containerPort}"

    override fun getDescription(element: Port) = ""

    override fun isCellEditable(item: Port) = true

    override fun setValue(item: Port, value: String) {
      // Text that is not a number sets the port to null, which drops the row from the ports map.
      item.containerPort = value.toIntOrNull()
    }
  }

  private fun publishedPortColumn() = object : ElementsColumnInfoBase<Port>(DockerBundle.message("docker.container.port.published")) {
    // A null published port becomes an empty string, which publishedPortCellRenderer shows as
    // Random.
    override fun valueOf(item: Port): String = item.publishedPort?.toString() ?: ""

    override fun getDescription(element: Port) = ""

    override fun isCellEditable(item: Port) = true

    // Offers "Random" and the port PortPublisher suggests for this row; the box is editable, so
    // another number can be typed, and a single click opens it.
    override fun getEditor(item: Port): TableCellEditor {
      val suggestedPort = PortPublisher.computePublishPort(item.containerPort, composeFile)
      val values = listOf("Random") + suggestedPort.toString()
      val comboBox = ComboBox(values.toTypedArray())
      comboBox.isEditable = true
      val cellEditor = DefaultCellEditor(comboBox)
      cellEditor.clickCountToStart = 1
      return cellEditor
    }

    override fun setValue(item: Port, value: String) {
      // Picking "Random" or any other non-numeric text clears the published port to null.
      item.publishedPort = value.toIntOrNull()
    }

    override fun getRenderer(item: Port): TableCellRenderer = publishedPortCellRenderer
  }
}
