/*
 * Decides whether an entity attribute gets Hibernate's Comment annotation and builds it from the
 * attribute's comment text. isInsert reads the project's comment-saving setting on every call, so
 * the annotation is produced only while that setting chooses annotations. generateModel then
 * writes the comment into value.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.ReferenceParameter
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter
import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState

/** Hibernate's Comment with the attribute's comment, when comments are saved as annotations. */
class HibernateCommentAnnotation(private val project: Project) : Annotation() {
    /**
     * A blank or missing comment, or a transient attribute, never gets the annotation, whatever
     * the setting is.
     */
    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean =
        !attribute.comment.isNullOrBlank() && !attribute.isTransient &&
            JpaPluginProjectConfig.getInstance(project).state.commentSavingStrategy == ProjectState.CommentSavingStrategy.ANNOTATION

    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        val builder = AnnotationModelBuilder(FQN)
        // A null comment would leave the annotation without a value, but isInsert already excludes
        // that case.
        attr.comment?.let { builder.add(VALUE_ATTR, StringParameter(it)) }
        return builder.build()
    }

    override fun knownAttributes(attribute: EntityAttribute?): List<String> = mutableListOf(VALUE_ATTR)

    /**
     * The qualified name is fixed, whatever the project or module.
     */
    override fun getFqn(project: Project?, module: Module?): String = FQN

    override fun getName(): String = NAME

    companion object {
        const val NAME = "Comment"
        const val FQN = "org.hibernate.annotations.$NAME"
        const val VALUE_ATTR = "value"
    }
}
