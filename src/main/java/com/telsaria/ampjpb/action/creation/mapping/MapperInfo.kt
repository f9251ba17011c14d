/*
 * Describes a mapper class whose mapping type is MapStruct unless an implementation overrides it.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.model.ClassModel

interface MapperInfo : ClassModel {
    val mappingType: DtoMappingType
        get() = DtoMappingType.MapStruct
}
