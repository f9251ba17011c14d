/*
 * Describes the Envers revision-number annotation by a fixed qualified name and a simple name
 * taken from it; whether it applies depends only on the attribute's own flag.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.util.ClassUtil

class RevisionNumberAnnotation : Annotation() {

    companion object {
        const val FQN = "org.hibernate.envers.RevisionNumber"
        /**
         * extractClassName keeps the text after the last dot, so NAME is RevisionNumber.
         */
        val NAME: String = ClassUtil.extractClassName(FQN)
    }

    override fun getName(): String {
        return NAME
    }

    /**
     * Only the attribute's revision-number flag decides this, and the entity is not consulted.
     */
    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        return attribute.isRevisionNumber
    }

    /**
     * Project and module are ignored because the name never varies with context.
     */
    override fun getFqn(project: Project?, module: Module?): String {
        return FQN
    }

}
