/*
 * An abstract dialog that asks for a source root, a directory under it and a file name, for a new
 * file whose extension subclasses supply. The constructor calls init(), which builds the panel. It
 * works out a starting directory, preselects that directory's source root, fills in the directory
 * field relative to the root, and asks the subclass for the initial file name. Validation runs
 * continuously. On OK, saveSettings runs before the dialog closes, and getDirectory later creates
 * the chosen directory in a write action.
 */
package com.telsaria.ampjpb.ui

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.isValidPath
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.JpbVfsUtil
import com.intellij.ide.util.DirectoryChooser
import com.intellij.ide.util.DirectoryUtil
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.ui.components.JBTextField
import com.intellij.util.IncorrectOperationException
import com.intellij.util.PathUtil
import com.intellij.util.ui.FormBuilder
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import javax.swing.JComponent

abstract class CreationSourceFileDialog(project: Project,
                                        private val directoryPath: String,
                                        private val selectedResourcesDir: PsiDirectory?
) : HDialogWrapper(project) {

    protected val psiManager: PsiManager = PsiManager.getInstance(project)
    /**
     * Computed during construction, before the init block below, so the list is ready when
     * createCenterPanel builds sourceRootField.
     */
    private val suitableDestinationResourceRoots: List<VirtualFile> = JpbVfsUtil.getAllSourceRoots(project, true)

    /**
     * Assigned in createCenterPanel, which init() reaches from the constructor. Reading these
     * fields earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var sourceRootField: SourceRootField
    protected lateinit var directoryField: DirectoryWithBrowseField
    protected lateinit var fileNameField: JBTextField

    /**
     * @return last selected directory path relative to source root or null
     */
    abstract fun getLastSelectedDirectoryPath(): String?

    /**
     * @return default file name
     */
    abstract fun getInitFileName(completedDirectory: PsiDirectory?): String

    abstract fun getFileExt(): String

    open fun saveSettings() {
    }

    open fun duplicateFileErrorMsg(): String? {
        return null
    }

    /**
     * Must stay after the property initializers above. Subclass properties are not yet initialized
     * when getLastSelectedDirectoryPath and getInitFileName are called from here.
     */
    init {
        init()
    }

    /**
     * An explicitly selected directory wins. Otherwise directoryPath is looked up with a VFS
     * refresh, giving null if it doesn't exist or isn't a directory.
     */
    private fun getCompletedDirectory(): PsiDirectory? {
        if (selectedResourcesDir != null) {
            return selectedResourcesDir
        }

        return VfsUtil.findFile(Paths.get(directoryPath), true)?.let { psiManager.findDirectory(it) }
    }

    protected fun getSelectedSourceRoot(): VirtualFile? {
        return sourceRootField.selectedDirectory?.virtualFile
    }

    override fun createCenterPanel(): JComponent? {
        val completedDirectory = getCompletedDirectory()

        sourceRootField = SourceRootField(project, suitableDestinationResourceRoots, completedDirectory)
        var dirSourceRoot = if (completedDirectory != null) completedDirectory.sourceRoot else null
        val defaultDirectoryPath = directoryPath
        // If the start directory is missing or has no source root, the root is looked up from the
        // raw path. This lets a not yet created directory under a root still preselect that root.
        if (dirSourceRoot == null) {
            val sourceRoot = JpbVfsUtil.findSourceRoot(defaultDirectoryPath, project, true)
            if (sourceRoot != null) {
                dirSourceRoot = PsiManager.getInstance(project).findDirectory(sourceRoot)
            }
        }

        if (dirSourceRoot != null) {
            selectSourceRoot(dirSourceRoot)
        }

        directoryField = object : DirectoryWithBrowseField(project) {
            override fun getRootDirectory(): VirtualFile {
                return getSelectedSourceRoot()?: error("Source root not found")
            }
        }

        var lastSelectedDirectory = getLastSelectedDirectoryPath()
        // An existing start directory replaces the remembered path with its own path relative to
        // its source root.
        if (completedDirectory != null) {
            val relativePath = JpbVfsUtil.getRelativePathToSourceRoot(project, completedDirectory.virtualFile, null)
            if (!relativePath.isNullOrBlank()) {
                lastSelectedDirectory = relativePath
            }
        }

        // Without a start directory, the field shows directoryPath relative to the root. For
        // example, root /p/res and path /p/res/db/changelog give "db/changelog". If no root is
        // found, the field stays empty.
        if (!lastSelectedDirectory.isNullOrBlank() && completedDirectory != null) {
            directoryField.text = lastSelectedDirectory
        } else if (dirSourceRoot != null) {
            directoryField.text = Paths.get(dirSourceRoot.virtualFile.path).relativize(Paths.get(defaultDirectoryPath)).toString()
        }

        fileNameField = JBTextField()
        fileNameField.text = getInitFileName(completedDirectory)

        val formBuilder = FormBuilder.createFormBuilder()
        initFormBuilder(formBuilder)
        return formBuilder.panel
    }

    open fun getFileNameWithoutExt(): String {
        var fileName = fileNameField.text
        // substringBefore cuts at the first match. With extension xml, "a.xml" gives "a" and
        // "a.xml.xml" also gives "a".
        if (fileName.endsWith(".${getFileExt()}")) {
            fileName = fileName.substringBefore(".${getFileExt()}")
        }
        return fileName
    }

    private fun selectSourceRoot(dirSourceRoot: PsiDirectory) {
        for (i in 0 until sourceRootField.itemCount) {
            val item = sourceRootField.getItemAt(i) as DirectoryChooser.ItemWrapper?
            if (item?.directory == dirSourceRoot) {
                sourceRootField.selectedItem = item
                break
            }
        }
    }

    protected open fun initFormBuilder(formBuilder: FormBuilder) {
        formBuilder
                .addLabeledComponent(LiquibaseResourceBundle.title("source.root"), sourceRootField)
                .addLabeledComponent(LiquibaseResourceBundle.title("directory"), directoryField)
                .addLabeledComponent(LiquibaseResourceBundle.title("file.name"), fileNameField)
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return if (selectedResourcesDir == null) {
            directoryField
        } else {
            fileNameField
        }
    }

    override fun doOKAction() {
        // Closes only while the OK action is enabled. saveSettings runs first so subclasses can
        // read the still-populated fields.
        if (okAction.isEnabled) {
            saveSettings()
            close(DialogWrapper.OK_EXIT_CODE)
        }
    }

    fun getDirectory(): PsiDirectory? {
        val directoryPath = directoryField.directory
        val path = FileUtil.toSystemIndependentName(directoryPath)
        // Creates every missing directory on the path inside a write action. A failure shows a
        // notification and returns null instead of throwing.
        return WriteAction.compute<PsiDirectory?, RuntimeException> {
            try {
                DirectoryUtil.mkdirs(psiManager, path)
            } catch (e: IncorrectOperationException) {
                HNotificationManager.getInstance(project).showNotification("Exception during create directory: $path")
                null
            }
        }
    }

    override fun doValidate(): ValidationInfo? {
        val text = fileNameField.text
        if (text.isBlank()) {
            return ValidationInfo(MainResourceBundle.message("field.required", LiquibaseResourceBundle.message("file.name")), fileNameField)
        }

        // If the subclass gives no duplicate-file message, only the blank-name check runs.
        val duplicateFileErrorMsg = duplicateFileErrorMsg() ?: return null
        return validateFileName(duplicateFileErrorMsg)
    }

    protected override fun continuousValidation(): Boolean {
        return true
    }

    /**
     * Checks run in order: file name validity, directory text validity, then whether the target
     * file exists. For example, directory "db", name "init.xml" and extension xml test
     * db/init.xml.
     */
    private fun validateFileName(duplicateFileErrorMsg: String): ValidationInfo? {
        val fileName = getFileNameWithoutExt()
        if (!PathUtil.isValidFileName(fileName)) {
            return ValidationInfo(MainResourceBundle.message("Validation.file.name"), fileNameField)
        }

        if (!File(directoryField.text).isValidPath){
            return ValidationInfo(MainResourceBundle.message("Validation.directory.path"), directoryField.textField)
        }

        val changeLogPath = Paths.get(directoryField.directory, "$fileName.${getFileExt()}")
        return if (Files.exists(changeLogPath)) {
            ValidationInfo(duplicateFileErrorMsg, fileNameField)
        } else {
            null
        }
    }
}
