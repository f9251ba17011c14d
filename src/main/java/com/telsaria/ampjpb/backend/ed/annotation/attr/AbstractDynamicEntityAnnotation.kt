/*
 * Descriptor-backed annotation for JPA entity descriptors, which never reports itself as an insert
 * for any attribute or entity.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute

abstract class AbstractDynamicEntityAnnotation(
        descriptor: JpaEntityAnnotation
): AbstractDynamicAnnotation<JpaEntityAnnotation>(descriptor) {

    override fun isInsert(attribute: EntityAttribute, entity: Entity) = false
}
