/*
 * Edits the source of a compose service volume in the inspector. The field's icons either browse
 * for a file or directory to bind-mount, or open a popup listing the compose file's named volumes.
 * setProperty stores the compose PSI file and its directory, and picks which icons to show from
 * the item's volume info. Both browsing and the popup commit their result through stopEditing.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.editor

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceVolumeSourceItem
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor
import com.intellij.icons.AllIcons
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory.createSingleFileDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory.createSingleFolderDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.io.toCanonicalPath
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.fields.ExtendableTextComponent.Extension
import com.intellij.ui.components.fields.ExtendableTextField
import java.awt.Point

class ComposeServiceVolumeSourceEditor(
    project: Project
) : TextFieldEditor<ExtendableTextField>(project) {

    /**
     * Guessed once at construction, and the assertion throws if there is no project directory. It
     * roots every chooser and is the base until a compose file is bound.
     */
    private val rootDirectory = ProjectUtil.guessProjectDir(project)!!
    private var composePsiFile: PsiFile? = null
    private var baseDir: VirtualFile = rootDirectory
    private val bindDirExtension: Extension
    private val bindFileExtension: Extension
    private val selectVolumeExtension: Extension = Extension.create(
        DockerIcons.General.volume,
        "Use existing volume..."
    ) {
        // With no bound compose file, the popup gets an empty list.
        val volumes = (composePsiFile?.asComposeFile()?.getVolumeNames()) ?: listOf()
        val volumesPopup = VolumesPopup(project, composePsiFile, volumes) { stopEditing(it) }
        val size = editorComponent.size
        // Aligns the popup's right edge with the field's and places it just below. A 300x24 field
        // with a 120-wide popup gives Point(180, 24).
        val popupPosition = RelativePoint(editorComponent,
            Point(size.width - volumesPopup.preferredContentSize.width, size.height))
        volumesPopup.show(popupPosition)
    }

    init {
        val bindDirDescriptor = createSingleFolderDescriptor()
        bindDirExtension = browseExtension("Bind directory...", bindDirDescriptor)

        val bindFileDescriptor = createSingleFileDescriptor()
        bindFileExtension = browseExtension("Bind file...", bindFileDescriptor)
    }

    private fun browseExtension(tooltip: String?, descriptor: FileChooserDescriptor): Extension {
        return Extension.create(AllIcons.General.OpenDisk, tooltip) {
            val chooserDescriptor = descriptor.withRoots(rootDirectory).withTreeRootVisible(true)
                .withShowHiddenFiles(false)
            chooserDescriptor.setForcedToUseIdeaFileChooser(true)
            // The current text is resolved against the project root, not baseDir, to preselect a
            // file. Text that does not resolve gives null and no preselection.
            val currentSelection = rootDirectory.findFileByRelativePath(editorComponent.text)
            FileChooser.chooseFile(chooserDescriptor, project, currentSelection) {
                // The path is relative to the compose file's directory. With baseDir /p/app,
                // /p/app/data becomes data and then ./data, while /p/lib becomes ../lib and is
                // kept as is.
                var relativePath = baseDir.toNioPath().relativize(it.toNioPath()).toCanonicalPath()
                // bind mount sources must be written as explicit relative paths
                if (!relativePath.startsWith(".")) {
                    relativePath = "./$relativePath"
                }
                stopEditing(relativePath)
            }
        }
    }

    override fun setProperty(propertyItem: InspectorModelItem<*, *>) {
        super.setProperty(propertyItem)
        if (propertyItem is ComposeServiceVolumeSourceItem) {
            val serviceModel = propertyItem.model as ComposeServiceInspectorModel
            // Without a PSI file nothing is updated, so the previous file, base directory and
            // icons remain.
            serviceModel.psiFile?.let {
                composePsiFile = it
                baseDir = it.virtualFile?.parent ?: rootDirectory
                val volumeInfo = propertyItem.volumeInfo
                // A file volume offers only file browsing and a bind-only volume only directory
                // browsing. Any other source offers directory browsing plus named volumes.
                if (volumeInfo.fileVolume) {
                    editorComponent.setExtensions(bindFileExtension)
                } else if (volumeInfo.allowBindOnly) {
                    editorComponent.setExtensions(bindDirExtension)
                } else {
                    editorComponent.setExtensions(bindDirExtension, selectVolumeExtension)
                }
            }
        }
    }

    override fun createEditorComponent(): ExtendableTextField {
        return ExtendableTextField()
    }
}
