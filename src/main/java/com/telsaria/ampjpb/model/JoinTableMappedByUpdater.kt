/*
 * Marks the attribute as owner for many-to-many attributes, but only on entities that are not
 * mapped superclasses, with order 1.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.model.EntityAttribute.Cardinality
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

class JoinTableMappedByUpdater : FormUpdater {
    override fun updateForm(form: JpaAttributeForm) {
        form.setPropertyValue("owner", true)
    }

    override fun isAvailable(form: JpaAttributeForm, entity: Entity): Boolean {
        return form.cardinality == Cardinality.MANY_TO_MANY && !entity.isMappedSuperclass
    }

    override fun getOrder(form: JpaAttributeForm) = 1
}
