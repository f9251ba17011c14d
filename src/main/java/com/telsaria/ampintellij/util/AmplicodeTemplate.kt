/*
 * Creates source classes from the project's J2EE file templates. createClassOwner fills the
 * template's properties, renders its text and parses it into a file in the language of the
 * template's extension; when a directory is given, it adds that file under the package's folder.
 * createClass takes the first class of the result. packageDirectory finds or creates the folders
 * between the given directory's package and the target package.
 */
package com.telsaria.ampintellij.util

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFileFactory
import java.util.Properties

/**
 * A class made from one of the project's file templates: the template gets the class's name (NAME) and package
 * (PACKAGE_NAME), and whatever [configure] adds to the properties.
 */
class AmplicodeTemplate(
    private val project: Project,
    private val templateName: String,
    private val configure: (Properties) -> Unit = {},
) {
    /** The class, in a new file in the directory of its package below [directory], from the J2EE template of that name. */
    fun createClass(fqn: Fqn, directory: PsiDirectory?): PsiClass? = createClassOwner(fqn, directory)?.classes?.firstOrNull()

    /**
     * The file the template makes for the class: added to the package's directory below [directory] (made if it is
     * missing), or, with no directory, a file of its own that is in no folder.
     */
    fun createClassOwner(fqn: Fqn, directory: PsiDirectory?): PsiClassOwner? {
        val template = FileTemplateManager.getInstance(project).getJ2eeTemplate(templateName)
        val properties = FileTemplateManager.getInstance(project).defaultProperties
        properties.setProperty("NAME", fqn.className)
        properties.setProperty("PACKAGE_NAME", fqn.packageName ?: "")
        // configure runs after NAME and PACKAGE_NAME are set, so it can read or replace them.
        configure(properties)
        val text = template.getText(properties)
        // An extension whose file type has no language gives no file, and the result is null.
        val fileType = FileTypeManager.getInstance().getFileTypeByExtension(template.extension) as? LanguageFileType ?: return null
        val fileName = "${fqn.className}.${template.extension}"
        // A parsed file that is not a class owner also gives null.
        val file = PsiFileFactory.getInstance(project).createFileFromText(fileName, fileType.language, text) as? PsiClassOwner
            ?: return null
        // Without a directory the file stays in memory only, attached to no folder.
        if (directory == null) return file
        // The directory returns the element it added, and that is what the caller gets.
        return packageDirectory(directory, fqn.packageName ?: "").add(file) as? PsiClassOwner
    }

    /** The directory of the package: [directory] itself, or the folders below it that the rest of the package names. */
    private fun packageDirectory(directory: PsiDirectory, packageName: String): PsiDirectory {
        val directoryPackage = JavaDirectoryService.getInstance().getPackage(directory)?.qualifiedName ?: ""
        // Equal packages, both empty included, use the directory as it is.
        if (packageName == directoryPackage) return directory
        // An empty directory package takes the whole target package as folders, while a target
        // outside the directory's package, such as org.x below com.app, puts the file into the
        // directory itself.
        val rest = when {
            directoryPackage.isEmpty() -> packageName
            // Example: directory package com.app and target com.app.model.dto leave model.dto, so
            // folders model and then dto are found or created beneath it.
            packageName.startsWith("$directoryPackage.") -> packageName.removePrefix("$directoryPackage.")
            else -> return directory
        }
        // Each existing folder is reused, and the missing ones are created one level at a time.
        return rest.split('.').fold(directory) { parent, name -> parent.findSubdirectory(name) ?: parent.createSubdirectory(name) }
    }
}
