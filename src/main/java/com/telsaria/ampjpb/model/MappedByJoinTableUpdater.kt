/*
 * Sets up the attribute form for the non-owning side of a many-to-many association. It clears
 * "owner", shows "column" and enables "mappedBy", but only on entities that are not mapped
 * superclasses.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

/**
 * Updater for non-owning many-to-many associations with @JoinTable
 */
class MappedByJoinTableUpdater : FormUpdater {

    override fun updateForm(form: JpaAttributeForm) {
        form.setPropertyValue("owner", false)

        form.setVisibleField("column", true)

        form.setEnabledField("mappedBy", true)
    }

    override fun isAvailable(form: JpaAttributeForm, entity: Entity): Boolean {
        return form.cardinality === EntityAttribute.Cardinality.MANY_TO_MANY && !entity.isMappedSuperclass
    }

    /**
     * The order is fixed at 2, whatever the form's state.
     */
    override fun getOrder(form: JpaAttributeForm): Int {
        return 2
    }
}
