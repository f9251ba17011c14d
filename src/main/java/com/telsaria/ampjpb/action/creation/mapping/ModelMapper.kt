/*
 * Describes the ModelMapper library as the mapper, with class name ModelMapper and an empty
 * package name.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.action.creation.repository.DtoMappingType

class ModelMapper : MapperInfo {
    override val mappingType: DtoMappingType = DtoMappingType.ModelMapper
    override val className: String = "ModelMapper"
    override val packageName: String = ""
}
