/*
 * Adds Spring's LastModifiedBy annotation only to non-transient attributes flagged as
 * last-modified-by audit fields.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute

class LastModifiedByAnnotation() : AbstractDynamicAnnotation<SpringAnnotation>(
        SpringAnnotation.LastModifiedBy) {

    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean =
            attribute.isLastModifiedByAudit && !attribute.isTransient

}
