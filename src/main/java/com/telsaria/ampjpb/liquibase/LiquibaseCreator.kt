/*
 * Creates a Liquibase changelog file from an IDE file template chosen by output format, then
 * returns it as a PSI file. The template receives three properties: the project's Liquibase
 * version as "major.minor", a change source text and the name of a quoting strategy. The creator
 * is a project-level service obtained through getInstance. createDbChangeLogFile picks the
 * template name, fills the properties, creates the file in the target directory and returns its
 * containing file. On failure it posts an ExceptionEvent to the project and returns null.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.backend.events.ExceptionEvent
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.json.psi.JsonFile
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlFile
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
class LiquibaseCreator(val project: Project) {

    fun createDbChangeLogFile(
        targetDirectory: PsiDirectory,
        fileName: String,
        fileType: LiquibaseFileType = LiquibaseFileType.XML,
        changeSource: String = "",
        quotingStrategy: ObjectQuotingStrategy = ObjectQuotingStrategy.LEGACY,
    ): PsiFile? {
        // Each LiquibaseFileType maps to exactly one template name, and the when has no else
        // branch, so an added enum value will not compile until it is given a template here.
        val templateName = when (fileType) {
            LiquibaseFileType.YAML -> "com.telsaria.ampjpb.JpaLiquibaseChangeLog.yaml"
            LiquibaseFileType.JSON -> "com.telsaria.ampjpb.JpaLiquibaseChangeLog.json"
            LiquibaseFileType.SQL -> "com.telsaria.ampjpb.JpaLiquibaseChangeLog.sql"
            LiquibaseFileType.XML -> "com.telsaria.ampjpb.JpaLiquibaseChangeLog.xml"
        }
        val templateManager = FileTemplateManager.getInstance(project)
        // The version is reduced to two parts, so a Liquibase version with major 4 and minor 23 is
        // written as "4.23".
        val props = templateManager.defaultProperties.apply {
            setProperty("LIQUIBASE_VERSION", LiquibaseCommandManager.getInstance(project).liquibaseVersion.run { "$major.$minor" })
            setProperty("CHANGE_SOURCE", changeSource)
            setProperty("QUOTING_STRATEGY", quotingStrategy.name)
        }
        val template = templateManager.getJ2eeTemplate(templateName)
        // Any exception from template creation or from the casts below ends here: the caller gets
        // null and the failure is reported as an ExceptionEvent.
        return try {
            val element = FileTemplateUtil.createFromTemplate(template, fileName, props, targetDirectory)
            // The XML and JSON branches cast to their specific PSI file types, so a created file
            // of another type throws ClassCastException and takes the catch path; YAML and SQL
            // only need a plain PsiFile.
            when (fileType) {
                LiquibaseFileType.YAML -> element.containingFile as PsiFile
                LiquibaseFileType.JSON -> element.containingFile as JsonFile
                LiquibaseFileType.SQL -> element.containingFile as PsiFile
                LiquibaseFileType.XML -> element.containingFile as XmlFile
            }
        } catch (e: Exception) {
            ExceptionEvent("Exception while trying to create liquibase changelog file: '$fileName'", e).post(project)
            null
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LiquibaseCreator = project.getService(LiquibaseCreator::class.java)
    }

    /**
     * The constant's name is passed unchanged into the QUOTING_STRATEGY template property, so
     * renaming a constant changes the text written into new changelogs.
     */
    enum class ObjectQuotingStrategy {
        LEGACY,
        QUOTE_ALL_OBJECTS,
        QUOTE_ONLY_RESERVED_WORDS
    }
}
