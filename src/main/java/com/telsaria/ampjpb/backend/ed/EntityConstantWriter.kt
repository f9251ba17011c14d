/*
 * A project-level service that adds constants for an entity or one of its attributes by handing
 * each request to an appender picked from the project's configured constant generation strategy.
 * The appender is chosen again on every call, so a change to the strategy applies to the next
 * request. Whatever the appender returns, including null, is passed back unchanged.
 */
package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState.ConstantGenerationStrategy
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiField
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
class EntityConstantWriter(val project: Project) {

    /**
     * The config object is fetched once, but its generation strategy is read again each time an
     * appender is chosen.
     */
    val state: JpaPluginProjectConfig = JpaPluginProjectConfig.getInstance(project)

    private fun getAppender(): EntityConstantAppender {
        return when (state.state.generationStrategy) {
            // The two per-project strategies use the same appender type and differ only in the
            // true flag passed here.
            ConstantGenerationStrategy.INTERFACE_PER_PROJECT -> SpecifiedClassAttributeAppender(project, true)
            ConstantGenerationStrategy.SINGLE_PER_UNIT -> InnerClassAttributeAppender.PersistenceUnitAttributeAppender(project)
            ConstantGenerationStrategy.INNER_CLASS -> InnerClassAttributeAppender(project)
            ConstantGenerationStrategy.CLASS_PER_PROJECT -> SpecifiedClassAttributeAppender(project)
            else -> SameClassAttributeAppender(project)
        }
    }

    /**
     * The argument order differs from addEntityConstant, which takes propertyName before
     * annotationName.
     */
    fun addAttributeConstant(
        annotationName: String,
        propertyName: String,
        attribute: EntityAttribute,
        value: String,
        entity: Entity
    ): PsiField? {
        return getAppender().appendAttribute(annotationName, propertyName, attribute, value, entity)
    }

    fun addEntityConstant(
        propertyName: String,
        annotationName: String,
        value: String,
        entity: Entity
    ): PsiField? {
        return getAppender().appendEntity(propertyName, annotationName, value, entity)
    }

    companion object {
        /**
         * Lets Java callers write EntityConstantWriter.getInstance(project) without going through
         * Companion.
         */
        @JvmStatic
        fun getInstance(project: Project): EntityConstantWriter =
                project.service()
    }
}
