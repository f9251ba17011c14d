/*
 * Lets the user type or browse for a file, and keeps the field text relative to the project
 * directory where possible. The browse listener turns a chosen file into a project-relative path.
 * Going the other way, it resolves the current text under the project directory to preselect a
 * file in the chooser. The companion's getAbsolutePath rebuilds an absolute path from such text,
 * and createFileTextField supplies a separate text field whose finder is rooted at the same
 * directory. Each of these conversions uses ProjectUtil.guessProjectDir and falls back to the raw
 * path when it returns null.
 */
package com.telsaria.ampjpb.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.ex.LocalFsFinder
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.TextBrowseFolderListener
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import javax.swing.Icon

/**
 * Text field with a browse button for choosing a file path relative to the project directory.
 *
 */
abstract class AbstractProjectBrowseFileField(
    val myProject: Project,
    private val chooserChangeLogDescriptor: FileChooserDescriptor
) : TextFieldWithBrowseButton() {
    override fun getDefaultIcon(): Icon =
        AllIcons.General.OpenDiskHover

    init {
        // Runs in the constructor, so every instance gets the project-relative browse listener and
        // the disk icon without any action from a subclass.
        safelyInit()
    }

    private fun safelyInit() {
        addBrowseFolderListener(ChangeLogBrowseFolderListener(chooserChangeLogDescriptor))
        setButtonIcon(AllIcons.General.OpenDiskHover)
    }

    /**
     * Both completion hooks are empty, so no path completion is installed through them.
     */
    protected override fun installPathCompletion(fileChooserDescriptor: FileChooserDescriptor?, parent: Disposable?) {}

    protected open fun installPathCompletion(fileChooserDescriptor: FileChooserDescriptor?) {}

    fun createFileTextField(): ChangeLogFileTextField {
        val finder = LocalFsFinder()
        val file = ProjectUtil.guessProjectDir(myProject)
        val path = if (file != null) file.path else ""
        // A null project directory leaves the finder based on an empty path instead of failing.
        finder.setBaseDir(File(path))
        return ChangeLogFileTextField(myProject, finder, chooserChangeLogDescriptor, textField, this)
    }

    inner class ChangeLogBrowseFolderListener(chooserChangeLogDescriptor: FileChooserDescriptor) : TextBrowseFolderListener(chooserChangeLogDescriptor, myProject) {
        /**
         * Example: with project dir /work/app, choosing /work/app/db/changelog.xml yields
         * db/changelog.xml, while a file outside the project has no relative path and keeps its
         * full path.
         */
        override fun chosenFileToResultingText(chosenFile: VirtualFile): String {
            val file: VirtualFile? = ProjectUtil.guessProjectDir(this@AbstractProjectBrowseFileField.myProject)
            val relativePath = if (file != null) VfsUtilCore.getRelativePath(chosenFile, file) else null
            return relativePath ?: chosenFile.path
        }

        override fun getInitialFile(): VirtualFile? {
            val fieldText = text.trim()
            // Blank text returns null, so the chooser opens without a preselected file.
            if (StringUtil.isEmptyOrSpaces(fieldText)) {
                return null
            }
            val path = FileUtil.toSystemIndependentName(fieldText)
            val file = ProjectUtil.guessProjectDir(this@AbstractProjectBrowseFileField.myProject)
            return if (file != null) {
                VfsUtil.findRelativeFile(path, file)
            } else {
                null
            }
        }
    }

    companion object {
        fun getAbsolutePath(project: Project, path: String): String {
            val file = ProjectUtil.guessProjectDir(project)
            if (file != null) {
                val projectDir = VfsUtil.virtualToIoFile(file)
                // With project dir /work/app, db/changelog.xml becomes /work/app/db/changelog.xml;
                // without a project dir the input is returned unchanged.
                val absolutePath = projectDir.resolve(path).absolutePath
                val independentPath = FileUtil.toSystemIndependentName(absolutePath)
                if (independentPath != null) {
                    return independentPath
                }
            }
            return path
        }
    }
}
