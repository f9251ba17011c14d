/*
 * Variant of the simple entity creation fix that creates a mapped superclass instead of a regular
 * entity. It also changes the default reference type from the originating code to transient.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.model.Entity
import com.intellij.psi.PsiReference

/**
 * Creates a @MappedSuperclass entity
 */
internal class CreateMappedSupperClassEntityFix(ref: PsiReference) : CreateSimpleEntityFix(ref) {

    override val entityType: Entity.EntityType
        get() = Entity.EntityType.MAPPED_SUPERCLASS

    override fun getText(): String  = MainResourceBundle.message("fixes.createMappedSuperclassEntity", "")

    override val defaultReferenceType: RefEntityCreationDialog.ReferenceType
        get() = RefEntityCreationDialog.ReferenceType.TRANSIENT
}
