/*
 * Adds Envers' Audited to an attribute whose audited flag is set, using a fixed qualified name
 * that does not depend on the project or module.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/** Envers' Audited on an attribute the user marked audited. */
class HibernateEnversAuditedAnnotation : Annotation() {
    /**
     * A transient attribute is skipped even when it is flagged, because it is not persisted.
     */
    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean = attribute.isHibernateEnversAudited && !attribute.isTransient

    override fun getFqn(project: Project?, module: Module?): String = FQN

    override fun getName(): String = NAME

    companion object {
        const val FQN = "org.hibernate.envers.Audited"
        const val NAME = "Audited"
    }
}
