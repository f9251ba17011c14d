/*
 * Adds UI DSL builder helpers for Docker compose container dialogs. The database service combo box
 * reads its choices from the compose file once, when it is built. It then keeps the selection in
 * the bound graph property, refills dependent fields and reports each selection change to the
 * depends-on handling. Two overloads add a collapsible published-ports table that is checked
 * against ports already in use, and both call the dialog resize callback whenever the group is
 * expanded or collapsed. Three helpers tie visibility to a boolean property, and one builds a
 * directory picker that returns paths relative to a base directory.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampdepl.ui.components.MultiselectTextField
import com.telsaria.ampdepl.ui.components.multiselectTextField
import com.telsaria.ampdepl.ui.components.validateSelectedItems
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.impl.datastore.DataSourceAwareDockerImageSupport
import com.telsaria.ampintellij.docker.container.util.PortPublisher
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.Utils
import com.intellij.icons.AllIcons
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.properties.whenPropertyChanged
import com.intellij.openapi.observable.util.bind
import com.intellij.openapi.observable.util.whenTableChanged
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.addExtension
import com.intellij.openapi.ui.validation.DialogValidationRequestor
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowsRange
import com.intellij.ui.dsl.builder.columns
import javax.swing.plaf.basic.BasicComboBoxEditor

fun Panel.databaseServiceComboBox(
        composeFile: ComposeFile,
        binding: GraphProperty<String>,
        imageSupportBinding: ObservableProperty<DataSourceAwareDockerImageSupport<*>?>,
        dependsOnBinding: GraphProperty<List<String>>,
        newServicePrefix: String? = null,
        fillDatabaseFields: (String) -> Unit
): Cell<ComboBox<String>> {
    // The list is built once from the support value at this moment, so later changes to
    // imageSupportBinding do not refresh the choices. The first entry fills the database fields
    // right away, so dependent fields are filled before any user selection.
    val data = Utils.getSortedListOfDbServices(composeFile, imageSupportBinding.get()).toTypedArray()
    if (data.isNotEmpty()) {
        fillDatabaseFields.invoke(data.get(0))
    }

    val box = ComboBox<String>(data)

    box.bind(binding)
    // Swing fires a DESELECTED event for the old item and then a SELECTED event for the new one,
    // and during both the combo already reports the new item as selected. So fillDatabaseFields
    // can run twice for one change, while the comparison below is true only for the deselect
    // event. That means dependsOnHandle gets (new, old) once per change.
    box.addItemListener { event ->
        val selectedObjects: Array<Any?> = event.getItemSelectable().getSelectedObjects()
        if (selectedObjects.isNotEmpty()) {
            val item = selectedObjects.get(0)
            if (item != null && item != "") {
                fillDatabaseFields.invoke(item.toString())
            }
            if (item != event.getItem().toString()) {
                Utils.dependsOnHandle(dependsOnBinding, item!!, event.getItem().toString())
            }
        }
    }

    // The combo must be editable, or the custom editor with the inline add button below is never
    // shown.
    box.setEditable(true)
    // Editor with an inline button that adds a new database service to the compose file
    box.setEditor(object : BasicComboBoxEditor() {
        override fun createEditorComponent(): ExtendableTextField {
            val field = ExtendableTextField()
            val icon = AllIcons.General.InlineAdd
            val hoverIcon = AllIcons.General.InlineAddHover
            field.addExtension(icon, hoverIcon, DockerBundle.message("docker.container.database.new")) {
                // If no image support is chosen, the add button does nothing.
                val support = imageSupportBinding.get() ?: return@addExtension
                // For example, prefix "db" with support key "postgres" gives "db-postgres". With
                // no prefix, null is passed as the service name.
                val serviceName = newServicePrefix?.let { "$it-${support.key}" }
                // The extension is looked up by the support's class: a star-projected support cannot
                // name the self type the generic call wants, and the type argument is erased.
                @Suppress("UNCHECKED_CAST")
                DockerImageSupport.addContainerToComposeFile(
                    support.javaClass as Class<Nothing>,
                    composeFile,
                    false,
                    serviceName,
                    null,
                    null
                ) { name ->
                    box.addItem(name)
                    // Adds the created service to the list and shows it in the editor text, then
                    // fills the fields for it unless the callback got null.
                    super.setItem(name)
                    name?.let { fillDatabaseFields.invoke(it) }
                }
                return@addExtension
            }

            // Drops the text field's own border so that it sits inside the combo's border.
            field.setBorder(null)
            return field
        }
    })

    // The cell is created inside the row builder lambda, so it is captured here and returned after
    // row() has run that lambda.
    lateinit var field: Cell<ComboBox<String>>
    row(DockerBundle.title("docker.container.database.service")) {
        field = cell(box)
            .align(AlignX.FILL)
    }

    return field
}

/**
 * The item list is supplied through a lambda that reads the merged service names of the compose
 * file.
 */
fun Row.serviceSelectWithPopUp(context: ComposeFile): Cell<MultiselectTextField> {
    return multiselectTextField(context.project, itemsPopupTitle = "Services") {
        context.mergedServices.keys.toList()
    }.validateSelectedItems()
        .columns(36)
}

/**
 * Uses a table supplied by the caller and validates only on apply. The overload below creates its
 * own table and also validates again on every table change.
 */
fun Panel.portsTable(portsTable: PortsTable, context: ComposeFile, updateSizeDialog: () -> Unit) {
    collapsibleGroup(DockerBundle.message("docker.container.ports")) {
        row {
            cell(portsTable.component)
                .align(
                    AlignX.FILL
                )
                .validationOnApply {
                    // Rows with no published port are skipped. Only the first occupied port is
                    // reported, and returning null means the check passed.
                    val publishedPorts = portsTable.tableView.items.mapNotNull { it -> it.publishedPort }

                    val occupiedPort = publishedPorts.firstOrNull { it -> PortPublisher.isPortOccupied(context, it) }
                    if (occupiedPort != null)
                        error("Port $occupiedPort is already allocated")
                    else null
                }
        }
    }.apply { expanded = true }.addExpandedListener({ expanded: Boolean -> updateSizeDialog() })
}

fun Panel.portsTable(context: ComposeFile, updateSizeDialog: () -> Unit, knownPorts: List<Int> = emptyList()): PortsTable {
    val portsTable = PortsTable(context, knownPorts)

    collapsibleGroup(DockerBundle.message("docker.container.ports")) {
        row {
            cell(portsTable.component)
                .align(AlignX.FILL)
                .validationRequestor(
                    DialogValidationRequestor { parentDisposable, validate ->
                        portsTable.tableView.whenTableChanged(parentDisposable) { validate() }
                    }
                )
                .validationOnApply {
                    val publishedPorts = portsTable.tableView.items.mapNotNull { it -> it.publishedPort }

                    val occupiedPort = publishedPorts.firstOrNull { it -> PortPublisher.isPortOccupied(context, it) }
                    if (occupiedPort != null)
                        error("Port $occupiedPort is already allocated")
                    else null
                }
        }
    }.apply { expanded = true }.addExpandedListener({ expanded: Boolean -> updateSizeDialog() })

    return portsTable
}


/**
 * Visibility starts from the property's current value, but onVisibilityChanged runs only on later
 * changes, not for this initial value. The Row and RowsRange versions below behave the same way.
 */
fun Panel.visibleIf(property: ObservableProperty<Boolean>, onVisibilityChanged: (Boolean) -> Unit): Panel {
    visible(property.get())
    property.whenPropertyChanged {
        visible(it)
        onVisibilityChanged(it)
    }
    return this
}

fun Row.visibleIf(property: ObservableProperty<Boolean>, onVisibilityChanged: (Boolean) -> Unit): Row {
    visible(property.get())
    property.whenPropertyChanged {
        visible(it)
        onVisibilityChanged(it)
    }

    return this
}

fun RowsRange.visibleIf(property: ObservableProperty<Boolean>, onVisibilityChanged: (Boolean) -> Unit): RowsRange {
    visible(property.get())
    property.whenPropertyChanged {
        visible(it)
        onVisibilityChanged(it)
    }

    return this
}

/**
 * Creates a text field with browse button that turns the chosen directory into a path relative to [baseDir],
 * prefixed with `./` unless it already starts with a dot.
 */
fun Row.textFieldWithRelativeDirBrowseButton(project: Project? = null, baseDir: VirtualFile): Cell<TextFieldWithBrowseButton> {
    val baseDirPath = baseDir.toNioPath()
    // Forces the IDE's own file chooser instead of the native dialog.
    val descr = FileChooserDescriptorFactory.createSingleFolderDescriptor().apply { isForcedToUseIdeaFileChooser = true }
    return textFieldWithBrowseButton(descr, project) { file ->
        val relative = baseDirPath.relativize(file.toNioPath())
        // For example, with base /proj, choosing /proj/data gives "data", which becomes "./data".
        // Choosing /other gives "../other", which already starts with a dot and is kept as it is.
        return@textFieldWithBrowseButton if (relative.toString().startsWith(".")) relative.toString() else "./$relative"
    }
}
