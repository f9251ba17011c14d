/*
 * Quick fix that offers DTO creation for a reference in a repository method's return type. It
 * takes the entity from the repository class that contains the reference and limits the dialog to
 * plain attributes with mapper generation turned off.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.action.creation.projection.DtoCreateDialog
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttribute.MappingType
import com.telsaria.ampjpb.model.RepositoryPsi
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiReference

internal class CreateDtoFromRepoMethodReturnTypeFix(ref: PsiJavaCodeReferenceElement) : AbstractCreateDtoFix(ref) {
    /**
     * The predicate is true only for attributes mapped as a plain datatype or an enum, and false
     * for every other mapping type.
     */
    override val availableDtoAttributesPredicate: (EntityAttribute) -> Boolean = {
        it.mappingType == MappingType.DATATYPE || it.mappingType == MappingType.ENUM
    }

    override fun getEntity(ref: PsiReference): PojoBean? {
        // If the reference has no enclosing class, this returns null and no entity is resolved.
        val repoFile = ref.element.getContainingClass() ?: return null
        return RepositoryPsi.getInstance(repoFile).resolveDomainEntity()
    }

    override fun createDialog(project: Project, file: PsiFile, entity: PojoBean?, ref: PsiReference): DtoCreateDialog? {
        // A null dialog from the base is passed straight through. Otherwise the mapper field is
        // disabled and hidden, and mapper methods are not created.
        val dialog = super.createDialog(project, file, entity, ref) ?: return null
        dialog.setMapperFieldEnabled(false)
        dialog.setMapperFieldsVisible(false)
        dialog.createMapperMethods = false
        return dialog
    }
}
