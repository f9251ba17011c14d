// Stand-in for the Kotlin plug-in's new-file support: a Kotlin file made from a file template in a directory.
@file:JvmName("NewKotlinFileActionKt")

package org.jetbrains.kotlin.idea.actions

import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

/** Writes the template as `name` in the directory, with the directory's package; null when the file cannot be made. */
fun createKotlinFileFromTemplate(name: String, template: FileTemplate, dir: PsiDirectory): PsiFile? {
    val packageName = JavaDirectoryService.getInstance().getPackage(dir)?.qualifiedName.orEmpty()
    val properties = mapOf<String, Any>(FileTemplate.ATTRIBUTE_PACKAGE_NAME to packageName)
    return runCatching { FileTemplateUtil.createFromTemplate(template, name, properties, dir).containingFile }.getOrNull()
}
