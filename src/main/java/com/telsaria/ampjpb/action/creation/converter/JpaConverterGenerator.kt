/*
 * A project-level service that writes a JPA attribute converter from a file template. generate
 * fills the template properties from the creation info, picks the Kotlin or Java template, creates
 * the file in the target directory, and then shortens references inside a write command. An
 * exception during creation is posted as an ExceptionEvent and yields null. A created file in
 * which no class is found also yields null.
 */
package com.telsaria.ampjpb.action.creation.converter

import com.telsaria.ampjpb.backend.ed.annotation.getJpaPrefix
import com.telsaria.ampjpb.backend.events.ExceptionEvent
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.module
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.codeStyle.VariableKind

@Service(Service.Level.PROJECT)
class JpaConverterGenerator (val project: Project){
    private val codeStyleManager: JavaCodeStyleManager = JavaCodeStyleManager.getInstance(project)

    fun generate(creationInfo: JpaConverterCreationInfo): PsiClass? {
        val templateManager = FileTemplateManager.getInstance(project)
        // The !! throws if there is no helper for the language. It sits outside the try, so this
        // failure is not turned into an ExceptionEvent.
        val helper = TemplateHelper.getInstance(project, creationInfo.language.language)!!

        val props = templateManager.defaultProperties

        props.setProperty("NAME", creationInfo.className)
        val pp = JavaDirectoryService.getInstance().getPackage(creationInfo.directory)
        // A directory with no package gives an empty PACKAGE_NAME.
        props.setProperty("PACKAGE_NAME", pp?.qualifiedName ?: "")
        props.setProperty(AUTO_APPLY, creationInfo.autoApply.toString())

        // Both type names are passed through the helper for the target language before being
        // placed in the template.
        props.setProperty(ENTITY_FQN, helper.convertType(creationInfo.entityTypeFqn, project))
        props.setProperty(DB_FQN, helper.convertType(creationInfo.dbTypeFqn, project))

        // These properties hold suggested variable names for the two types, taken from their short
        // names.
        props.setProperty(ENTITY_NAME, suggestName(creationInfo.entityTypeFqn))
        props.setProperty(DB_NAME, suggestName(creationInfo.dbTypeFqn))
        props.setProperty(JPA_PACKAGE, project.getJpaPrefix(creationInfo.directory.module()))

        val template = templateManager.getJ2eeTemplate(getTemplate(creationInfo.language))
        try {
            // The result may be a file or a class, and the branch below handles both.
            val createdClass = FileTemplateUtil.createFromTemplate(template, creationInfo.className, props, creationInfo.directory)

            val psiClass = if(createdClass is PsiFile){
                helper.getClass(createdClass) ?: return null
            } else createdClass as PsiClass

            // Shortening references changes the PSI, so it runs inside a write command.
            WriteCommandAction.runWriteCommandAction(project) {
                helper.shortenReferences(psiClass)
            }

            return psiClass
        } catch (e: Exception) {
            ExceptionEvent("Exception while trying to create mapper: '${creationInfo.className}'", e).post(project)
            return null
        }
    }

    private fun suggestName(fqn: String): String {
        // For example, "java.lang.Byte[]" gives "Byte[]", and removing "[]" leaves "Byte" as the
        // base for the suggestion. If there is no suggestion, "item" is used.
        val shortName = fqn.substringAfterLast(".")
        return codeStyleManager.suggestVariableName(VariableKind.PARAMETER, shortName.replace("[]", ""), null, null)
                .names.firstOrNull() ?: "item"
    }

    /**
     * Any language other than KOTLIN gets the Java template.
     */
    private fun getTemplate(generationLanguage: SourceLanguage): String = if (generationLanguage == SourceLanguage.KOTLIN)
        "com.telsaria.ampjpb.JpaConverter.kt"
    else
        "com.telsaria.ampjpb.JpaConverter.java"


    companion object {
        fun getInstance(project: Project): JpaConverterGenerator =
                project.service()
        /**
         * These keys must match the variable names used in the converter templates.
         */
        const val AUTO_APPLY = "AUTO_APPLY"
        const val ENTITY_FQN = "ENTITY_FQN"
        const val DB_FQN = "DB_FQN"
        const val ENTITY_NAME = "ENTITY_NAME"
        const val DB_NAME = "DB_NAME"
        const val JPA_PACKAGE = "JPA_PACKAGE"
    }
}
