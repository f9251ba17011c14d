/*
 * Creates a projection class from a file template and hands it to a language-specific subclass to
 * fill in. createProjection sets the template's CLASS_JAVA_DOC property from the project's
 * configured projection comment. It then creates the class in the target directory and calls
 * initSpringProjectionClass. The companion resolves that comment by merging it as a file template
 * with the entity FQN, and it also converts Javadoc links into KDoc links.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.util.AmplicodeTemplate
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.backend.events.ExceptionEvent
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import java.io.IOException

abstract class ProjectionCreator : HLanguageService {

    companion object : HLanguageService.Provider<ProjectionCreator>(ProjectionCreator::class.java) {

        /**
         * Returns empty text when either input is null or blank. Otherwise the comment may use
         * ENTITY_FQN, e.g. Projection for ${ENTITY_FQN} with entity com.acme.Order gives
         * Projection for com.acme.Order. A failed merge also yields empty text.
         */
        fun completeClassCommentText(project: Project, entityFqn: String?, classComment: String?): String =
            if (entityFqn.isNullOrBlank() || classComment.isNullOrBlank())
                ""
            else
                mergeTemplate(mapOf("ENTITY_FQN" to entityFqn), classComment, "Exception during creation projection.", project) ?: ""

        private fun mergeTemplate(attributes: Map<*,*>, content: String, exceptionMsg: String, project: Project): String? =
                try {
                    FileTemplateUtil.mergeTemplate(attributes, content, true)
                } catch (e: Exception) {
                    // An IOException is reported to the user and becomes null; every other
                    // exception is rethrown wrapped in a RuntimeException.
                    when (e) {
                        is IOException -> {
                            HNotificationManager.getInstance(project).error(exceptionMsg, e)
                            null
                        }
                        else -> throw RuntimeException(e)
                    }
                }

        // Turns Javadoc {@link X} references into KDoc [X] links; X may be a template variable ${...}
        fun String.replaceJavaDocByKotlinDoc(): String =
            Regex("\\{@link\\s*((?:\\$\\{[^}]*}|[^}])+?)\\s*}").replace(this, "[\$1]")
}

    fun createProjection(projection: RepositoryCreator.Projection, targetDirectory: PsiDirectory): PsiClass? {

        val project = targetDirectory.project

        // The block supplies CLASS_JAVA_DOC for the template, which is empty text when no comment
        // applies.
        val template = AmplicodeTemplate(project, getTemplateName()) {
            val entityFqn = projection.entityFqn
            val projectionClassComment = JpaPluginProjectConfig.getInstance(project).state.projectionClassComment
            it.setProperty("CLASS_JAVA_DOC", completeClassDocumentation(project, entityFqn, projectionClassComment))
        }

        try {
            // Any exception from creating or filling the class is posted as an ExceptionEvent
            // instead of propagating, and the method returns null. A null from createClass also
            // skips the fill.
            val fqn = Fqn(projection.className, projection.packageName)
            return template.createClass(fqn, targetDirectory)?.also { pc ->
                initSpringProjectionClass(pc, projection, project)
            }
        } catch (e: Exception) {
            ExceptionEvent(
                "Exception while trying to create spring projection: '${projection.className}'",
                e
            ).post(project)
        }
        return null
    }

    /**
     * Called by createProjection once the template class exists; JavaProjectionCreator adds
     * getters and nested interfaces here.
     */
    abstract fun initSpringProjectionClass(
        projectionClass: PsiClass,
        projection: RepositoryCreator.Projection,
        project: Project
    )

    /**
     * Name of the file template that createProjection instantiates.
     */
    abstract fun getTemplateName(): String

    /**
     * Its result becomes CLASS_JAVA_DOC in createProjection; the Java variant returns empty text
     * when no comment applies.
     */
    abstract fun completeClassDocumentation(project: Project, entityFqn: String?, documentationTemplate: String): String

}
