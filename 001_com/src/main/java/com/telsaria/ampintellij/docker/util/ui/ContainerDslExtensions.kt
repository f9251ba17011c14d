package com.telsaria.ampintellij.docker.util.ui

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
    imageSupportBinding: ObservableProperty<DataSourceAwareDockerImageSupport<*>>,
    dependsOnBinding: GraphProperty<List<String>>,
    newServicePrefix: String? = null,
    fillDatabaseFields: (String) -> Unit
): Cell<ComboBox<String>> {
    // Assigned inside the row builder below, which runs before the return.
    lateinit var field: Cell<ComboBox<String>>
    val list = ComboBox(
        Utils.getSortedListOfDbServices(composeFile, imageSupportBinding.get()).toTypedArray()
    )
    list.bind(binding)

    list.addItemListener {
        it.itemSelectable.selectedObjects.run {
            if (isNotEmpty()) {
                val item = this.first()
                // A blank selection from the editable editor is not a service, so the database
                // fields are left as they were.
                if (item != null && item != "") {
                    fillDatabaseFields(item.toString())
                }
                // Selecting a different service swaps the old name for the new one in the
                // depends-on list; reselecting the same item leaves it unchanged.
                if (item != it.item.toString()) {
                    Utils.dependsOnHandle(dependsOnBinding, item, it.item.toString())
                }
            }
        }
    }

    list.isEditable = true
    // Editor with an inline button that adds a new database service to the compose file
    list.editor = object : BasicComboBoxEditor() {
        override fun createEditorComponent(): ExtendableTextField {
            val field = ExtendableTextField()
            field.addExtension(
                AllIcons.General.InlineAdd,
                AllIcons.General.InlineAddHover,
                DockerBundle.message("docker.container.database.new")
            ) {
                // With no image support chosen there is nothing to create, so the button does
                // nothing.
                val support = imageSupportBinding.get() ?: return@addExtension
                // With a prefix, the service name becomes "<prefix>-<key>", for example "app" and
                // "postgres" give "app-postgres"; without one the name is left to
                // addContainerToComposeFile.
                val serviceName = newServicePrefix?.let { "${it}-${support.key}" }
                DockerImageSupport.addContainerToComposeFile(support, composeFile, serviceName = serviceName) {
                    // The created service is appended to the combo box before it is selected, so
                    // the selection refers to an existing item.
                    list.addItem(it)
                    // Calling the base setItem puts the new name into the editor text; the field
                    // values are then filled from that service.
                    super.setItem(it)
                    it?.let {
                        fillDatabaseFields(it)
                    }
                }
            }
            // Clearing the border keeps the combo box from drawing a second frame around the
            // editor text field.
            field.border = null
            return field
        }
    }

    row(DockerBundle.title("docker.container.database.service")) {
        field = cell(list).align(AlignX.FILL)
    }

    return field
}

fun Row.serviceSelectWithPopUp(context: ComposeFile): Cell<MultiselectTextField> {
    return multiselectTextField(context.project, title = "Services") {
        context.services.keys.toList()
    }.columns(36)
}

fun Panel.portsTable(portsTable: PortsTable, context: ComposeFile, updateSizeDialog: () -> Unit) {
    collapsibleGroup(DockerBundle.message("docker.container.ports")) {
        row {
            cell(portsTable.component)
                .align(AlignX.FILL)
                .validationOnApply {
                    // Only the first published port that is already taken is reported; rows
                    // without a published port are skipped.
                    portsTable.tableView.items
                        .mapNotNull { it.publishedPort }
                        .firstOrNull { PortPublisher.isPortOccupied(context, it) }
                        ?.let { error("Port $it is already allocated") }
                }
        }
    }.apply {
        expanded = true
        // The dialog is resized whenever the group is expanded or collapsed, since the table
        // changes its height.
        addExpandedListener { updateSizeDialog() }
    }

}

/**
 * Unlike the overload above, this one builds the table itself and revalidates on every table edit
 * rather than only on apply.
 */
fun Panel.portsTable(context: ComposeFile, updateSizeDialog: () -> Unit, knownPorts: List<Int> = emptyList()): PortsTable {
    val portsTable = PortsTable(context, knownPorts)
    collapsibleGroup(DockerBundle.message("docker.container.ports")) {
        row {
            cell(portsTable.component)
                .align(AlignX.FILL)
                .validationRequestor { parentDisposable, validate ->
                    portsTable.tableView.whenTableChanged(parentDisposable) { validate() }
                }
                .validationOnApply {
                    portsTable.tableView.items
                        .mapNotNull { it.publishedPort }
                        .firstOrNull { PortPublisher.isPortOccupied(context, it) }
                        ?.let { error("Port $it is already allocated") }
                }
        }

    }.apply {
        expanded = true
        addExpandedListener { updateSizeDialog() }
    }
    return portsTable
}

fun Panel.visibleIf(property: ObservableProperty<Boolean>, onVisibilityChanged: (Boolean) -> Unit): Panel {
    // The current value is applied first because the listener only fires on later changes.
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



fun Row.textFieldWithRelativeDirBrowseButton(project: Project? = null, baseDir: VirtualFile): Cell<TextFieldWithBrowseButton> {
    val baseDirPath = baseDir.toNioPath()
    val descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor().apply {
        // The IDE file chooser is required here instead of the native dialog.
        forcedToUseIdeaFileChooser = true
    }
    return textFieldWithBrowseButton(null, project, descriptor) {
        // The chosen folder is stored relative to baseDir, for example "src/db" becomes
        // "./src/db", while "../x" is kept as it is.
        val relativePath = baseDirPath.relativize(it.toNioPath()).toString()
        if (!relativePath.startsWith(".")) "./$relativePath" else relativePath
    }
}
