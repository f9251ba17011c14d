/*
 * Provides a text field with a Browse action that opens the IDE file chooser over the first
 * module's resource and source roots, lets the user pick a single XML file, and writes its path
 * back into the field. The chooser preselects the file named by the current text when that text
 * resolves under one of those roots. The stored path is relative to the module's first content
 * root. The field's text is exposed through TextAccessor.
 */
package com.telsaria.ampjpb.util.swing

import com.telsaria.ampintellij.util.swing.SFieldWithActions
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.TextAccessor

import javax.swing.JTextField

import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.jps.model.java.JavaResourceRootType

open class JpbSelectFileField(val project: Project) :
    SFieldWithActions<JTextField>(JTextField()),
    TextAccessor {

    init {
        // The action gets the wrapped text field so it can read the current path and write the
        // chosen one.
        this@JpbSelectFileField.addAction(
            ChooseFileActionListener(
                field,
                project
            )
        )
    }


    class ChooseFileActionListener(val field: JTextField, val project: Project) :
        FieldAction("ChooseFileActionListener", "Browse", AllIcons.General.OpenDiskHover) {
        override fun actionPerformed(e: AnActionEvent) {
            // Only the first module is used; with no modules the click does nothing.
            val module = ModuleManager.getInstance(project).modules.firstOrNull() ?: return
            val rootManager: ModuleRootManager = ModuleRootManager.getInstance(module)

            // Resource roots come before source roots, so the lookup below tries them first.
            val roots: MutableList<VirtualFile> =
                (rootManager.getSourceRoots(JavaResourceRootType.RESOURCE) +
                        rootManager.getSourceRoots(JavaModuleSourceRootTypes.SOURCES))
                    .toMutableList()
            val pathValue = field.text.trim()
            // Only single files can be chosen, not folders or jars; directories stay visible for
            // navigation, but only files with the xml extension are listed.
            val chooserDescriptor = FileChooserDescriptor(true, false, false, false, false, false)
                .withRoots(roots).withTreeRootVisible(true)
                .withFileFilter { vf -> vf.isDirectory || "xml" == vf.extension }
            // Uses the IDE's own chooser rather than a native dialog.
            chooserDescriptor.isForcedToUseIdeaFileChooser = true
            var currentSelectedFile: VirtualFile? = null
            // The first root under which the text resolves supplies the preselected file; for
            // example, "a/b.xml" is found under a resource root before any source root.
            if (pathValue.isNotEmpty()) {
                for (rootFile in roots) {
                    currentSelectedFile = rootFile.findFileByRelativePath(pathValue)
                    if (currentSelectedFile != null) {
                        break
                    }
                }
            }

            // Cancelling the dialog returns null and leaves the field unchanged.
            val chosenFile =
                FileChooser.chooseFile(
                    chooserDescriptor, project,
                    currentSelectedFile
                ) ?: return
            // The path is relative to the first content root, not to the root that was browsed;
            // for example, <content>/src/main/resources/x.xml becomes "src/main/resources/x.xml".
            // If the file is not under that root, the field is set to an empty string.
            val rootFile = rootManager.contentRoots.firstOrNull()

            if (rootFile != null) {
                val relativePath = VfsUtilCore.getRelativePath(chosenFile, rootFile) ?: ""
                field.text = relativePath
            }
        }

    }

    override fun setText(text: String?) {
        (field as JTextField).text = text
    }

    override fun getText(): String {
        return (field as JTextField).text
    }
}
