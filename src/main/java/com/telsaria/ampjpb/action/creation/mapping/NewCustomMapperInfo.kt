package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.intellij.psi.PsiDirectory

/**
 * Describes a hand-written mapper class still to be created. Note that the base takes the root
 * directory before the package name.
 */
class NewCustomMapperInfo(className: String, packageName: String, rootDirectory: PsiDirectory) : NewMapperInfo(className, rootDirectory, packageName) {
    override val mappingType: DtoMappingType = DtoMappingType.Custom
}
