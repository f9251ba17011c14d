/*
 * Unidirectional join-column updater that marks the attribute as owner, hides mappedBy, and shows
 * the column field emptied. It applies to one-to-many, many-to-one and one-to-one attributes.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.model.EntityAttribute.Cardinality
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

open class JoinColumnUpdater : FormUpdater {
    override fun updateForm(form: JpaAttributeForm) {
        form.setPropertyValue("owner", true)
        form.setVisibleField("mappedBy", false)
        form.setVisibleField("column", true)
        // Resets any column value left over from an earlier choice.
        form.setPropertyValue("column", null)
    }

    override fun isBidirectional(): Boolean = false

    override fun isAvailable(form: JpaAttributeForm, entity: Entity): Boolean {
        return form.cardinality in listOf(Cardinality.ONE_TO_MANY, Cardinality.MANY_TO_ONE, Cardinality.ONE_TO_ONE)
    }

    override fun getOrder(form: JpaAttributeForm): Int {
        // A one-to-many attribute gets order 1; many-to-one and one-to-one get 0.
        return if (form.cardinality == Cardinality.ONE_TO_MANY) 1 else 0
    }

}
