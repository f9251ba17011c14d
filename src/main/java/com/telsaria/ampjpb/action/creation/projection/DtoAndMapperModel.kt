/*
 * Carries the inputs for generating a DTO with an optional mapper: the target directory, the
 * language, and whether mapper methods are created.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.mapping.MapperModel
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.intellij.lang.Language
import com.intellij.psi.PsiDirectory

class DtoAndMapperModel(
        val dtoModel: DTOModel,
        val mapperModel: MapperModel?,
        val directory: PsiDirectory,
        val language: Language,
        val createMapperMethods: Boolean
)
