/*
 * Describes the Envers revision-timestamp annotation in the same way as the revision-number one,
 * keyed on the attribute's timestamp flag instead.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.util.ClassUtil

class RevisionTimestampAnnotation : Annotation() {

    companion object {
        const val FQN = "org.hibernate.envers.RevisionTimestamp"
        /**
         * The segment after the last dot of FQN, which is RevisionTimestamp.
         */
        val NAME: String = ClassUtil.extractClassName(FQN)
    }

    override fun getName(): String {
        return NAME
    }

    /**
     * The result mirrors the attribute's revision-timestamp flag, whatever the entity.
     */
    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        return attribute.isRevisionTimestamp
    }

    /**
     * The name is constant, so both arguments may be null.
     */
    override fun getFqn(project: Project?, module: Module?): String {
        return FQN
    }

}
