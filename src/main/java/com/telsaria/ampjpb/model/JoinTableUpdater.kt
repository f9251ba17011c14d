/*
 * Unidirectional join-table updater that marks the attribute as owner. It is offered for every
 * many-to-many attribute, whatever the entity kind.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.model.EntityAttribute.Cardinality
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

open class JoinTableUpdater : FormUpdater {
    override fun updateForm(form: JpaAttributeForm) {
        form.setPropertyValue("owner", true)
    }

    override fun isBidirectional(): Boolean = false

    override fun isAvailable(form: JpaAttributeForm, entity: Entity): Boolean {
        return form.cardinality == Cardinality.MANY_TO_MANY
    }
}
