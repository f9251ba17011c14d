/*
 * Collects the inputs for generating a custom Dockerfile for a compose service: the file name, the
 * target directory, the base image, and which bind-mounted host paths to copy into the image. The
 * constructor seeds observable properties from the service model. It also fills the copy table
 * from bind volumes, resolving each host path against the compose file's directory and making it
 * relative to the project directory. The center panel binds its components to those properties and
 * validates them. After the dialog closes, getResult reads the properties and the table and
 * rebases every host path onto the chosen directory.
 */
package com.telsaria.ampintellij.docker.compose.actions.codeinsight.intention

import com.telsaria.ampdepl.ui.components.TextFieldWithSingleFileBrowse
import com.telsaria.ampdepl.ui.components.bindVirtualFile
import com.telsaria.ampdepl.ui.components.textFieldWithDirectoryBrowse
import com.telsaria.ampdepl.ui.components.validateExisting
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.images.RemoteImageRepository
import com.telsaria.ampintellij.docker.images.remoteImageRepository
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.ui.bindItem
import com.telsaria.ampintellij.docker.util.ui.dockerImageComboBox
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.util.whenTableChanged
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.io.NioPathUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import java.awt.Component
import javax.swing.AbstractCellEditor
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.table.TableCellEditor

internal class CreateCustomDockerfileDialog(
    val project: Project,
    composePsiFile: PsiFile,
    name: String,
    serviceModel: ComposeServiceModel,
) : HDialogWrapper(project) {

    private val projectDir = project.guessProjectDir()
    private val composeFileDir = composePsiFile.virtualFile?.parent

    /**
     * Defaults to the service name plus a suffix, so a service called web suggests web.Dockerfile.
     */
    private val nameProp = AtomicProperty(name + ".Dockerfile")
    /**
     * Starts at the compose file's folder, or null when the PSI file has no virtual file;
     * getResult returns null while this stays null.
     */
    private val dirProp = AtomicProperty(composeFileDir)
    /**
     * Falls back to an empty string when the service has no image, so the image rule below rejects
     * the field until the user picks one.
     */
    private val imageProp = AtomicProperty(serviceModel.image ?: "")

    /**
     * Uses the image name before the first colon as the repository to offer in the combo box, so
     * nginx:latest yields nginx; a service without an image gives an empty list.
     */
    private val imageRepositories: List<RemoteImageRepository> = run {
        listOfNotNull(
            serviceModel.image?.substringBefore(':')?.let { remoteImageRepository(it) }
        )
    }

    /**
     * Only bind mounts have a host path that can be copied, so other volume kinds are left out of
     * the table.
     */
    private val mountVolumes: List<ServiceVolumeModel> = serviceModel.volumes.filter { it.isBind() }
    /**
     * Assigned in init before init() runs, because createCenterPanel and getResult both read it.
     */
    private val copyFilesTable: CopyFilesTable

    init {
        title = DockerBundle.message("customDockerfile.dialog.title")
        // Bind mounts become copy candidates; host paths are shown relative to the project dir
        copyFilesTable = CopyFilesTable(project).apply {
            setItems(mountVolumes.mapNotNull { volume ->
                val containerPath = volume.target ?: return@mapNotNull null
                // For example, with the compose directory at /p/app, the source ./data and the
                // project at /p, this gives app/data. With no source or no project directory, the
                // path is null and the row fails apply validation while it is enabled.
                val hostPath = volume.source?.let { source ->
                    composeFileDir?.toNioPath()?.resolve(source)
                        ?.normalize()
                        ?.let { projectDir?.toNioPath()?.relativize(it) }
                        ?.toString()
                }
                CopyFilesTable.Item(containerPath, hostPath)
            })
        }
        // Called last so that every field the panel reads is already set.
        init()
    }

    override fun createCenterPanel(): DialogPanel = panel {
        // Each validation lambda returns true when the input is invalid, which shows the attached
        // message.
        row(DockerBundle.title("customDockerfile.dialog.name")) {
            textField()
                .bindText(nameProp)
                .addValidationRule(DockerBundle.message("customDockerfile.dialog.name.required")) { c -> c.text.isBlank() }
                .align(AlignX.FILL)
        }
        row(DockerBundle.title("customDockerfile.dialog.dir")) {
            textFieldWithDirectoryBrowse(project)
                .bindVirtualFile(dirProp)
                .validateExisting()
                .align(AlignX.FILL)
        }
        separator()
        row(DockerBundle.title("customDockerfile.dialog.image")) {
            dockerImageComboBox(project, imageRepositories)
                .bindItem(imageProp)
                .addValidationRule(DockerBundle.message("customDockerfile.dialog.image.required")) { c -> c.textField.text.isBlank() }
                .align(AlignX.FILL)
        }
        // The whole copy section is hidden when the service has no bind mounts.
        rowsRange {
            row(DockerBundle.title("customDockerfile.dialog.copy")) {
            }
            row {
                cell(JBScrollPane(copyFilesTable))
                    .validationRequestor { parentDisposable, validate ->
                        copyFilesTable.whenTableChanged(parentDisposable) { validate() }
                    }
                    .validationOnApply {
                        // Only the first enabled row with a blank host path is reported, named by
                        // its container path; disabled rows may stay empty.
                        val item = copyFilesTable.items.firstOrNull { it.enabled && it.hostPath.isNullOrBlank() }
                        if (item != null) {
                            val bundleMessage = DockerBundle.message(
                                "customDockerfile.dialog.copy.invalidItem", item.containerPath
                            )
                            error(bundleMessage)
                        } else null
                    }
                    .align(AlignX.FILL)
            }
        }.visible(!mountVolumes.isEmpty())
    }

    /**
     * copy maps each container path to a host path relative to dir.
     */
    data class Result(val name: String, val dir: VirtualFile, val baseImage: String, val copy: Map<String, String>)

    /**
     * Returns null when the user cancels.
     */
    fun showAndGetResult(): Result? {
        return if (showAndGet()) getResult() else null
    }

    /**
     * Rebases host paths: app/data under project /p becomes /p/app/data, and with dir /p/app it
     * ends up as data. Disabled rows, rows with a null host path, and any path when the project
     * directory is unknown are dropped. If two rows share a container path, associate keeps the
     * later one.
     */
    fun getResult(): Result? {
        val name = nameProp.get()
        val dir = dirProp.get() ?: return null
        val baseImage = imageProp.get() ?: return null
        // Container path -> host path relative to the chosen Dockerfile directory
        val copy = copyFilesTable.items
            .filter { it.enabled && it.hostPath != null }
            .associate { it.containerPath to it.hostPath!! }
            .mapValues { (_, path) -> projectDir?.toNioPath()?.resolve(path)?.normalize()?.toAbsolutePath() }
            .mapValues { (_, path) -> path?.let { dir.toNioPath().relativize(it) } }
            .filterValues { it != null }
            .mapValues { NioPathUtil.toCanonicalPath(it.value!!) }
        return Result(name, dir, baseImage, copy)
    }

    /**
     * Table of copy candidates with a single selected row, showing columns for enabled, container
     * path and host path.
     */
    class CopyFilesTable(project: Project) : TableView<CopyFilesTable.Item>() {

        init {
            val columns = arrayOf(EnabledColumn(), ContainerPathColumn(), HostPathColumn(project))
            setModelAndUpdateColumns(ListTableModel(*columns))
            selectionMode = ListSelectionModel.SINGLE_SELECTION
        }

        /**
         * Replaces the model's whole list rather than appending to it.
         */
        fun setItems(items: List<Item>) {
            listTableModel.items = items
        }

        /**
         * hostPath and enabled are mutable so the column setters can write edits back into the
         * same objects that getResult reads.
         */
        data class Item(
            val containerPath: String,
            var hostPath: String?,
            var enabled: Boolean = true,
        )

        /**
         * A checkbox column with an empty header and a width of 16; a null value from the editor
         * is stored as unchecked.
         */
        class EnabledColumn : ColumnInfo<Item, Boolean>("") {
            override fun valueOf(item: Item?) = item?.enabled
            override fun isCellEditable(item: Item?) = true
            override fun setValue(item: Item?, value: Boolean?) {
                item?.enabled = value ?: false
            }

            /**
             * The boxed Boolean class makes the table render and edit this column as a checkbox.
             */
            override fun getColumnClass() = Boolean::class.javaObjectType
            override fun getWidth(table: JTable?) = 16
        }

        /**
         * Read-only column, because the container path comes from the compose volume target.
         */
        class ContainerPathColumn : ColumnInfo<Item, String>(DockerBundle.message("customDockerfile.dialog.copy.table.containerPath")) {
            override fun valueOf(item: Item?) = item?.containerPath
        }

        class HostPathColumn(project: Project) : ColumnInfo<Item, String>(DockerBundle.message("customDockerfile.dialog.copy.table.hostPath")) {
            /**
             * One editor instance is shared by every row of this column.
             */
            private val myEditor = Editor(project)

            override fun valueOf(item: Item?) = item?.hostPath
            override fun isCellEditable(item: Item?) = true
            override fun getEditor(item: Item?): Editor = myEditor
            override fun setValue(item: Item?, value: String?) {
                item?.hostPath = value
            }

            /**
             * Edits the host path with a text field that also opens a chooser for a single file or
             * folder.
             */
            class Editor(project: Project) : AbstractCellEditor(), TableCellEditor {
                private val myTextField = TextFieldWithSingleFileBrowse(project) {
                    FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor()
                }

                /**
                 * Returns the raw text, which setValue then stores into hostPath.
                 */
                override fun getCellEditorValue(): String = myTextField.text
                override fun getTableCellEditorComponent(
                    table: JTable?, value: Any?, isSelected: Boolean, row: Int, column: Int,
                ): Component = myTextField.apply {
                    // Pre-fills the field with the cell's current value before editing starts.
                    value?.toString()?.let { text = it }
                }
            }
        }
    }
}
