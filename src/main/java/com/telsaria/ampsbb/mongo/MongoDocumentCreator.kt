/*
 * Creates a MongoDB document class file from a file template, then lets a language-specific
 * subclass fill in its body. `create` copies the name, package and parent from a
 * `MongoDocumentModel` into the template properties and instantiates the subclass's `template` in
 * the target directory. Then, inside one write command, it runs `initDocumentClass` on the file's
 * first class and shortens that class's references. `IdType` pairs each id choice with its
 * datatype.
 */
package com.telsaria.ampsbb.mongo

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.firstClass
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

abstract class MongoDocumentCreator(val project: Project) : HLanguageService {

    companion object : HLanguageService.Provider<MongoDocumentCreator>(MongoDocumentCreator::class.java) {

        const val PARENT_FQN = "PARENT_FQN"
    }

    enum class IdType(val value: String, val datatype: Datatypes.BasicDatatype?) {
        STRING("String", Datatypes.BasicDatatype.String),
        OBJECT_ID("ObjectId", Datatypes.BasicDatatype.createUnsafe("org.bson.types.ObjectId")),
        BIG_INTEGER("BigInteger", Datatypes.BasicDatatype.BigInteger),
        UUID("UUID", Datatypes.BasicDatatype.UUID),
        LONG("Long", Datatypes.BasicDatatype.Long),
        INTEGER("Integer", Datatypes.BasicDatatype.Integer),
        CUSTOM("Custom", null);

        companion object {
            /**
             * Returns the first constant whose datatype equals the argument, or null if none
             * match. `CUSTOM` has a null datatype, so it can never be returned here.
             */
            fun getByDatatype(datatype: Datatypes.BasicDatatype): IdType? {
                for (idType in IdType.values()) {
                    if (datatype == idType.datatype) {
                        return idType
                    }
                }
                return null
            }
        }
    }

    abstract val template: String

    abstract fun initDocumentClass(documentClass: PsiClass, model: MongoDocumentModel)

    fun create(model: MongoDocumentModel, directory: PsiDirectory, language: SourceLanguage): PsiFile? {
        val fileTemplateManager = FileTemplateManager.getInstance(project)
        // If no helper exists for the language, this returns null before any file is created.
        val templateHelper: TemplateHelper = TemplateHelper.getInstance(project, language.language) ?: return null

        val properties = fileTemplateManager.defaultProperties
        properties.setProperty("NAME", model.className)
        properties.setProperty("PACKAGE_NAME", model.packageName)
        // A missing parent is passed as an empty string, so the property is always set.
        properties.setProperty(PARENT_FQN, model.parentFqn ?: "")

        val template = fileTemplateManager.getJ2eeTemplate(template)
        val createdClass = FileTemplateUtil.createFromTemplate(template, model.className, properties, directory)

        val createdFile = createdClass.containingFile

        // If the created file has no class, it is returned without initialization or reference
        // shortening.
        val documentClass = createdFile.firstClass

        if (documentClass != null) {
            // Shortening runs after `initDocumentClass` in the same write command, so references
            // added during initialization are shortened too.
            WriteCommandAction.runWriteCommandAction(project) {
                initDocumentClass(documentClass, model)

                templateHelper.shortenReferences(documentClass)
            }
        }
        return createdFile
    }
}
