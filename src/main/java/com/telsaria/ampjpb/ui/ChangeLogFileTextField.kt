/*
 * A file path text field for IntelliJ file choosers that fills in the chosen file as a path
 * relative to the project's guessed base directory. It extends the platform's FileTextFieldImpl
 * with the given finder, a filter built from the descriptor, and the chooser macro map, and it
 * turns autopopup on at construction. If no relative path can be found, it falls back to the
 * platform's own text.
 */
package com.telsaria.ampjpb.ui

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.ex.FileLookup
import com.intellij.openapi.fileChooser.ex.FileTextFieldImpl
import com.intellij.openapi.fileChooser.ex.LocalFsFinder
import com.intellij.openapi.fileChooser.impl.FileChooserFactoryImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import java.io.File
import javax.swing.JTextField

class ChangeLogFileTextField(val project: Project,
                             private val myFinder: FileLookup.Finder,
                             descriptor: FileChooserDescriptor,
                             val textField: JTextField,
                             parentComp: TextFieldWithBrowseButton) :
        FileTextFieldImpl(
            textField, myFinder, LocalFsFinder.FileChooserFilter(descriptor, true),
            FileChooserFactoryImpl.getMacroMap(), parentComp
        ) {

    init {
        myAutopopup = true
    }

    override fun setTextToFile(file: FileLookup.LookupFile) {
        val path = file.absolutePath
        // With refresh off, only files already known to the virtual file system are found. A null
        // from finding the file, guessing the project directory or relativizing leaves
        // relativePath null.
        val relativePath = VfsUtil.findFileByIoFile(File(path), false)?.let {
            ProjectUtil.guessProjectDir(project)?.let { dir ->
                VfsUtilCore.getRelativePath(it, dir)
            }
        }

        if (relativePath == null) {
            super.setTextToFile(file)
            return
        }

        // A directory gets the finder's separator appended: "src/db" becomes "src/db/", so
        // completion continues inside it. A path that already ends in the separator is not given a
        // second one.
        textField.text = relativePath + if (file.isDirectory && !relativePath.endsWith(myFinder.getSeparator())) {
            myFinder.getSeparator()
        } else {
            ""
        }
    }
}
