/*
 * Settings panel that edits one DbDriver, showing its driver class read-only, a combo box of known
 * artifact versions and a table of extra library paths. Assigning dbDriver first writes the
 * current field values into the driver held before, through save(), and then refills the fields
 * from the new one. While the fields are being refilled, isInit keeps the version listener quiet.
 * Once the user picks a version whose files are not all present, a modal task downloads it.
 */
package com.telsaria.ampjpb.ui.settings

import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampjpb.dbdrivers.DatabaseArtifactsManager
import com.telsaria.ampjpb.dbdrivers.DbDriver
import com.telsaria.ampjpb.msg.DbDriversBundle
import com.telsaria.ampintellij.ui.JpbColor
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.Messages
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.table.JBTable
import com.intellij.util.SmartList
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Component
import java.io.IOException
import javax.swing.JList
import javax.swing.JPanel

class DbDriverPanel : BorderLayoutPanel(10, 4) {
    val artifactsManager = DatabaseArtifactsManager.getInstance()
    val versionField = ComboBox<DatabaseArtifactsManager.ArtifactVersion>()
    val driverClassField = JBTextField().apply {
        isEnabled = false
    }

    /**
     * True only while initFields runs, so that filling the combo box does not start a download.
     */
    var isInit = false

    /**
     * A single editable column; setValue writes the edit straight into the wrapper, so
     * getLibraryPaths picks it up.
     */
    class LibraryPathColumn : ColumnInfo<LibraryWrapper, String>("Path") {

        override fun valueOf(item: LibraryWrapper): String? {
            return item.path
        }

        override fun setValue(item: LibraryWrapper, value: String?) {
            item.path = value
        }
    }

    class LibraryWrapper(
        var path: String?
    )

    /**
     * The no-argument addRow adds a wrapper with an empty path, and getLibraryPaths keeps that
     * empty string because mapNotNull drops only null.
     */
    private val librariesModel: ListTableModel<LibraryWrapper> =
            object : ListTableModel<LibraryWrapper>(arrayOf<ColumnInfo<LibraryWrapper, *>>(LibraryPathColumn()),
                    SmartList()) {
                override fun addRow() {
                    addRow(LibraryWrapper(""))
                }
            }

    val librariesTable = JBTable(librariesModel)

    /**
     * save() runs before the field changes, so edits are stored into the old driver; assigning
     * null saves but leaves the fields showing the old driver's values.
     */
    var dbDriver: DbDriver? = null
        set(value) {
            save()
            field = value
            if (value != null) {
                initFields(value)
            }
        }

    private fun initFields(value: DbDriver) {
        isInit = true
        try {
            driverClassField.text = value.id

            versionField.removeAllItems()
            // The leading null entry means no version is chosen and is rendered as "Not set!".
            versionField.addItem(null)

            val artifact = value.id?.let { artifactsManager.findArtifactByDriverClass(it) }
            var toSelectArtifactVersion: DatabaseArtifactsManager.ArtifactVersion? = null
            // The list is reversed, so versions [1.0, 2.0, 3.0] appear as null, 3.0, 2.0, 1.0. If
            // several versions match, the last one visited wins, which is the earliest in the
            // manager's order.
            artifact?.versions?.reversed()?.forEach {
                if (value.version != null && it.version == value.version) {
                    toSelectArtifactVersion = it
                }
                versionField.addItem(it)
            }

            // Stays null when the driver has no version or none of the versions matches it.
            versionField.selectedItem = toSelectArtifactVersion
            librariesModel.items = value.libraries.map { LibraryWrapper(it) }

            // The combo box outlives each driver, so the listener is added only when it has no
            // action listener yet; this keeps repeated driver switches from stacking duplicates.
            if (versionField.actionListeners.isEmpty()) {
                versionField.addActionListener {
                    // selection changes made while filling the fields are not user choices
                    if (isInit)
                        return@addActionListener
                    // Choosing the "Not set!" entry needs no download.
                    val selectedVersion = versionField.selectedItemTyped ?: return@addActionListener

                    if (!artifactsManager.isAllDownloaded(selectedVersion)) {
                        // A modal, cancellable task with no project; queue() runs run() off the UI
                        // thread behind a progress dialog.
                        object : Task.Modal(null, "Downloading${selectedVersion.artifact.name}", true) {
                            override fun run(indicator: ProgressIndicator) {
                                try {
                                    artifactsManager.downloadArtifact(selectedVersion)
                                } catch (e: IOException) {
                                    // The warning dialog is posted back to the UI thread because
                                    // run() executes in the background.
                                    ApplicationManager.getApplication().invokeLater {
                                        Messages.showMessageDialog(e.message + "\n " +
                                                DbDriversBundle.message("please.check.internet.connection"), DbDriversBundle.message("file.download.failed"), Messages.getWarningIcon());
                                    }
                                }
                            }
                        }.queue()
                    }
                }
            }
        } finally {
            // Clears the flag even if filling the fields throws, so later user selections still
            // reach the listener.
            isInit = false
        }

    }

    /**
     * Does nothing while no driver is set; otherwise it replaces the driver's library list
     * wholesale and clears its version when "Not set!" is selected.
     */
    fun save() {
        dbDriver?.let {
            it.version = versionField.selectedItemTyped?.version
            it.libraries.clear()
            it.libraries.addAll(getLibraryPaths())
        }
    }

    private fun getLibraryPaths(): List<String> {
        return librariesModel.items.mapNotNull { it.path }
    }


    init {

        val topPanel = createTopPanel()

        addToTop(topPanel)
        addToCenter(createAdditionalDriversPanel())
        // The renderer reads getLibraryPaths, which is why table edits call
        // updateVersionFieldRender.
        versionField.renderer = VersionRender()
    }

    private fun createAdditionalDriversPanel(): Component {
        librariesTable.emptyText.text = "No additional drivers"
        val tableDecorator: JPanel = ToolbarDecorator.createDecorator(librariesTable)
                .setToolbarPosition(ActionToolbarPosition.TOP)
                .disableUpDownActions()
                .setAddAction { addAdditionalDriver() }
                .setRemoveAction { removeAdditionalDriver() }
                .createPanel()
        val panel = BorderLayoutPanel(10, 4)
        panel.addToTop(JBLabel(DbDriversBundle.message("additional.db.drivers")))
        panel.addToCenter(tableDecorator)
        return panel
    }

    private fun removeAdditionalDriver() {
        val selectedRow = librariesTable.selectedRow
        if (selectedRow >= 0) {
            librariesModel.removeRow(selectedRow)
        }
        // The "Not set!" colour depends on whether any library remains, so the combo box is
        // redrawn.
        updateVersionFieldRender()
    }

    private fun addAdditionalDriver() {

        // Single selection of a jar archive, taken as a file rather than browsed into.
        val descriptor = FileChooserDescriptor(false, false, true, true, false, false)
                .withTreeRootVisible(true)
        descriptor.isForcedToUseIdeaFileChooser = true
        val file = FileChooser.chooseFile(descriptor, null, null)
        if (file != null) {
            val path = file.path
            // A path already in the table is not added again.
            if (librariesModel.items.none { path == it.path }) {
                librariesModel.addRow(LibraryWrapper(path))
            }
        }
        updateVersionFieldRender()
    }

    private fun updateVersionFieldRender() {
        // updateUI rebuilds the combo box's UI, so the renderer recomputes its colours.
        versionField.updateUI()
    }

    private fun createTopPanel(): Component {
        return FormBuilder.createFormBuilder()
                .addLabeledComponent(DbDriversBundle.title("driver.class"), driverClassField)
                .addLabeledComponent(DbDriversBundle.title("db.driver.version"), BorderLayoutPanel().apply {
                    addToCenter(versionField)
                })
                .panel
    }

    /**
     * Index -1 is the closed combo box showing its selected item; other indexes are rows of the
     * popup list.
     */
    inner class VersionRender : ColoredListCellRenderer<DatabaseArtifactsManager.ArtifactVersion>() {

        override fun customizeCellRenderer(list: JList<out DatabaseArtifactsManager.ArtifactVersion>, value: DatabaseArtifactsManager.ArtifactVersion?, index: Int, selected: Boolean, hasFocus: Boolean) {
            if (value == null) {
                // Red only when there are no extra libraries either, meaning no driver jar at all.
                append("Not set!", SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, if (getLibraryPaths().isEmpty()) JpbColor.RED else null))
            } else {
                if (artifactsManager.isAllDownloaded(value)) {
                    if (index == -1) {
                        // A downloaded selection shows just its version, while popup rows offer to
                        // switch to it.
                        append(value.version!!)
                    } else {
                        append("Switch to ${value.version}", SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JpbColor.GREEN))
                    }
                } else {
                    // A selected version that is not fully downloaded gets an error icon and red
                    // text; popup rows offer to download it.
                    if (index == -1) {
                        icon = AllIcons.General.Error
                        append(value.version, SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JpbColor.RED))
                    } else {
                        append("Download ${value.version}", SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JpbColor.YELLOW))
                    }
                }
            }
        }
    }


}
