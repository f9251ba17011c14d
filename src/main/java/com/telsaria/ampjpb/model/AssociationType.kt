/*
 * Enumerates association mapping kinds, each pairing a display caption with a FormUpdater. Form
 * updates, availability checks, bidirectionality and hint keys are all delegated to that updater.
 * getAvailable keeps the constants that are available for a given form and entity, and orders them
 * by the updater's order for that form.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

enum class AssociationType(val caption: String, val updater: FormUpdater) {
    JoinTableMtM("Unidirectional JoinTable", JoinTableUpdater()),

    JoinColumnUnidirectional("Unidirectional JoinColumn", JoinColumnUpdater()),
    /**
     * Shares its caption with JoinTableMtM, so toString cannot tell the two apart in a list.
     */
    WithoutJoinColumnOtM("Unidirectional JoinTable", OneToManyWithoutJoinColumnUpdater()),

    JoinColumnMappedBy("Bidirectional JoinColumn", JoinColumnMappedByUpdater()),
    MappedByJoinTable("Bidirectional mappedBy", MappedByJoinTableUpdater()),
    JoinTableMappedBy("Bidirectional JoinTable", JoinTableMappedByUpdater()),
    MappedByJoinColumn("Bidirectional mappedBy", MappedByJoinColumnUpdater());

    fun updateForm(form: JpaAttributeForm) = updater.updateForm(form)

    fun isAvailable(form: JpaAttributeForm, entity: Entity) = updater.isAvailable(form, entity)

    fun isBidirectional() = updater.isBidirectional()

    val hintKey: String
        get() = updater.getHintKey()

    /**
     * Maps each owning side to the opposite side of the same mapping, for example JoinTableMtM to
     * MappedByJoinTable. WithoutJoinColumnOtM has no inverse and yields null.
     */
    fun getInverseType(): AssociationType? = when (this) {
        AssociationType.JoinTableMappedBy, AssociationType.JoinTableMtM -> AssociationType.MappedByJoinTable
        AssociationType.MappedByJoinTable -> AssociationType.JoinTableMappedBy
        AssociationType.JoinColumnMappedBy, AssociationType.JoinColumnUnidirectional -> AssociationType.MappedByJoinColumn
        AssociationType.MappedByJoinColumn -> AssociationType.JoinColumnMappedBy
        else -> null
    }

    override fun toString(): String {
        return caption
    }

    companion object {
        @JvmStatic
        fun getAvailable(form: JpaAttributeForm, entity: Entity): List<AssociationType> {
            // sortedBy is stable, so constants with equal order keep their declaration order.
            return AssociationType.values()
                .filter { it.isAvailable(form, entity) }
                .sortedBy { it.updater.getOrder(form) }
        }
    }
}
