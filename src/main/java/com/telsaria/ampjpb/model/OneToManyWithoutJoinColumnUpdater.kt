/*
 * Form updater for one-to-many attributes without a join column: it marks the attribute as owner
 * and hides the column and mappedBy fields.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

class OneToManyWithoutJoinColumnUpdater : FormUpdater {
    override fun isBidirectional(): Boolean = false

    override fun updateForm(form: JpaAttributeForm) {
        with(form) {
            setPropertyValue("owner", true)
            setVisibleField("column", false)
            // Column is reset to null as well as hidden, so no earlier value stays set.
            setPropertyValue("column", null)
            setVisibleField("mappedBy", false)
        }
    }

    /**
     * Applies to every ONE_TO_MANY cardinality, whatever the entity.
     */
    override fun isAvailable(form: JpaAttributeForm, entity: Entity): Boolean {
        return form.cardinality == EntityAttribute.Cardinality.ONE_TO_MANY
    }

    override fun getOrder(form: JpaAttributeForm): Int {
        return 2
    }


}
