/*
 * An extension point through which field searchers are registered. getAll returns the
 * implementations registered for the project; each one maps a DTO member to entity members, or an
 * entity field to DTO members.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.intellij.openapi.extensions.AreaInstance
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember

interface DtoFieldSearcherEp {

    companion object {

        private val EP_FQN = "com.telsaria.ampjpb.dtoFieldSearcherEp"
        val EP_NAME = ExtensionPointName.create<DtoFieldSearcherEp>(EP_FQN)

        fun getAll(project: Project): List<DtoFieldSearcherEp> =
            EP_NAME.getExtensionList(project as AreaInstance)
    }

    fun getEntityFields(dtoClass: PsiClass, entityClass: PsiClass, dtoField: PsiMember): List<PsiMember>

    fun getDtoFields(entityClass: PsiClass, dtoClass: PsiClass, field: PsiField): List<PsiMember>
}
