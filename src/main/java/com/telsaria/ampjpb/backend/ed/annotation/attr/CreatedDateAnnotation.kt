/*
 * Marks an attribute for the Spring CreatedDate annotation when it is flagged for created-date
 * auditing and is not transient.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute

class CreatedDateAnnotation : AbstractDynamicAnnotation<SpringAnnotation>(SpringAnnotation.CreatedDate) {

    override fun isInsert(attribute: EntityAttribute, entity: Entity) =
            attribute.isCreatedDateAudit && !attribute.isTransient
}
