/*
 * Marks the attribute as the owning side and shows the column field. It is offered only for
 * one-to-one and many-to-one attributes on entities that are not mapped superclasses, with order
 * 1.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.model.EntityAttribute.Cardinality
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

class JoinColumnMappedByUpdater : FormUpdater {

    override fun updateForm(form: JpaAttributeForm) {
        form.setPropertyValue("owner", true)
        form.setVisibleField("column", true)
    }

    override fun isAvailable(form: JpaAttributeForm, entity: Entity): Boolean {
        return (form.cardinality in listOf(Cardinality.ONE_TO_ONE, Cardinality.MANY_TO_ONE)) && !entity.isMappedSuperclass
    }

    override fun getOrder(form: JpaAttributeForm) = 1
}
