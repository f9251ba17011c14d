/*
 * Creates files from IntelliJ J2EE file templates and keeps a separate map of template properties
 * for each source language. Callers fill those maps, either for one language or for all languages
 * at once, and then call createClassFile or createFile for one language. Only that language's map
 * is merged over the template manager's default properties. The template is chosen from the
 * builder's base name together with the language's extension, so one builder can serve both the
 * Java and the Kotlin variant.
 */
package com.telsaria.ampjpb.util

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.ensureExtension
import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

class TemplateLanguageBuilder(private val templateFileName: String) {
    /**
     * There is one map per SourceLanguage, created up front. Adding the same name again overwrites
     * the earlier value.
     */
    private val props: MutableMap<SourceLanguage, MutableMap<String, Any?>> =
            SourceLanguage.values().associateWithTo(LinkedHashMap()) { mutableMapOf<String, Any?>() }

    fun addClassProperties(fqn: Fqn): TemplateLanguageBuilder {
        // These go to every language. The package name may be null, and createFile drops null
        // values.
        return addProperties(
                "CLASS_NAME" to fqn.className,
                "PACKAGE_NAME" to fqn.packageName,
        )
    }

    fun addProperties(language: SourceLanguage, vararg properties: Pair<String, Any?>): TemplateLanguageBuilder {
        properties.forEach { (name, value) ->
            props.getOrPut(language) { mutableMapOf() }[name] = value
        }
        return this
    }

    fun addProperties(vararg properties: Pair<String, Any?>): TemplateLanguageBuilder {
        SourceLanguage.values().forEach { addProperties(it, *properties) }
        return this
    }

    fun createClassFile(
            sourceRoot: PsiDirectory,
            fqn: Fqn,
            language: SourceLanguage,
    ): PsiFile {
        val fileName = fqn.className
        // A null package becomes an empty string, so DirectoryUtil always receives a non-null
        // package name.
        val packageName = fqn.packageName.orEmpty()
        val directory = DirectoryUtil.findOrCreatePackageDirectory(sourceRoot, packageName)
        return createFile(fileName, directory, language)
    }

    fun createFile(
            fileName: String, directory: PsiDirectory,
            language: SourceLanguage,
    ): PsiFile {
        val templateManager = FileTemplateManager.getInstance(directory.project)
        // ensureExtension combines the base template name with language.ext to pick the variant
        // for this language.
        val template = templateManager.getJ2eeTemplate(templateFileName.ensureExtension(language.ext))
        // Null values are filtered out before the merge, so they never replace a default. Non-null
        // entries override defaults that have the same name.
        val properties = templateManager.defaultProperties.apply { props[language]?.let { putAll(it.filterValues { value -> value != null }) } }
        val newElement = FileTemplateUtil.createFromTemplate(template, fileName, properties, directory)
        // createFromTemplate returns a PsiElement, so when that element is not the file itself,
        // its containing file is returned.
        return if (newElement is PsiFile) newElement else newElement.containingFile
    }
}
