/*
 * Provides a project-rooted browse field for picking a changelog file. Its chooser is rooted at
 * the guessed project directory, lets the user choose single files, and lists only xml, yaml, yml
 * and json files. changeLogFile turns the field's text into a PsiFile by resolving it relative to
 * that directory.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.ui.AbstractProjectBrowseFileField
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

import javax.swing.JTextField

class ChangeLogField(project: Project) : AbstractProjectBrowseFileField(project, createFileChooser(project)) {

    /**
     * Resolved again on every read; null when no project directory is found or the typed path does
     * not exist under it.
     */
    val changeLogFile: PsiFile?
        get() = getChangeLogFile(myProject, (childComponent as JTextField).text)

    companion object {

        fun getChangeLogFile(project: Project, changeLogPath: String): PsiFile? {
            val baseDir = project.guessProjectDir()
            if (baseDir != null) {
                // The typed path is relative to the project directory, e.g. "db/changelog.xml".
                val file = baseDir.findFileByRelativePath(changeLogPath)
                if (file != null) {
                    return PsiManager.getInstance(project).findFile(file)
                }
            }
            return null
        }

        fun createFileChooser(project: Project): FileChooserDescriptor {
            // Positional flags: files are selectable, while folders, jars, jar contents and
            // multiple selection are not.
            return FileChooserDescriptor(true, false, false, false, false, false)
                    .withRoots(*arrayOf(project.guessProjectDir()))
                    .withShowHiddenFiles(false)
                    .withFileFilter { file -> isSelectableFile(file) }
                    .withTreeRootVisible(true)
                    .also { it.isForcedToUseIdeaFileChooser = true }
        }

        // Directories always pass so the tree can be browsed. Files pass only on an exact,
        // case-sensitive extension match, so "CHANGELOG.XML" is hidden.
        private fun isSelectableFile(file: VirtualFile): Boolean {
            if (!file.isDirectory) {
                return when (file.extension) {
                    in arrayOf("xml", "yaml", "yml", "json") -> true
                    else -> false
                }
            }
            return true
        }

    }

}
