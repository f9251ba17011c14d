/*
 * Wraps the dto type of a mapping wrapper, with isIgnoreDelegateServiceParam set to true.
 */
package com.telsaria.ampsbb.delegate.model.psi

class CrudUpdateDtoTypeWrapper(
    val mapStructDtoPsiWrapper: MappingPsiTypeWrapper
) : PsiTypeWrapper(mapStructDtoPsiWrapper.dtoType) {

    override var isIgnoreDelegateServiceParam = true
}
