/*
 * Sets up the attribute form for the non-owning side of a one-to-one or one-to-many association.
 * It clears the "owner" property and shows the "column" field.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

/**
 * Updater for non-owning one-to-one and one-to-many associations with @JoinColumn
 */
class MappedByJoinColumnUpdater : FormUpdater {

    override fun updateForm(form: JpaAttributeForm) {
        form.setPropertyValue("owner", false)

        form.setVisibleField("column", true)
    }

    /**
     * This applies only to ONE_TO_MANY or ONE_TO_ONE cardinality on an entity that is not a mapped
     * superclass.
     */
    override fun isAvailable(form: JpaAttributeForm, entity: Entity): Boolean {
        return listOf(EntityAttribute.Cardinality.ONE_TO_MANY, EntityAttribute.Cardinality.ONE_TO_ONE).contains(form.cardinality)
                && !entity.isMappedSuperclass
    }

    /**
     * One-to-one gives order 2, and one-to-many gives 0.
     */
    override fun getOrder(form: JpaAttributeForm): Int {
        return if (form.cardinality === EntityAttribute.Cardinality.ONE_TO_ONE) 2 else 0
    }
}
