/*
 * Marks an attribute for the Spring CreatedBy annotation when it is flagged for created-by
 * auditing and is not transient.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute

class CreatedByAnnotation : AbstractDynamicAnnotation<SpringAnnotation>(SpringAnnotation.CreatedBy) {

    override fun isInsert(attribute: EntityAttribute, entity: Entity) =
            attribute.isCreatedByAudit && !attribute.isTransient
}
