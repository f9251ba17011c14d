/*
 * Mandatory Integer attribute whose name and column are always "setordinal", independent of any
 * project settings.
 */
package com.telsaria.ampjpb.model.audit

import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel

class SetOrdinalAttribute : EntityAttributeModel() {

    init {
        name = "setordinal"
        column = name
        mappingType = EntityAttribute.MappingType.DATATYPE
        type = Datatypes.BasicDatatype.Integer as Datatype
        isMandatory = true
    }
}
