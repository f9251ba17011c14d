/*
 * Holds order column settings and copies them onto an attribute model as an Integer datatype
 * column named after the order column.
 */
package com.telsaria.ampjpb.model

class OrderColumn(val name: String) {
    var columnDefinition : String? = null
    var isNullable : Boolean = true

    constructor(orderColumn: OrderColumn): this(orderColumn.name) {
        columnDefinition = orderColumn.columnDefinition
        isNullable = orderColumn.isNullable
    }

    fun initAttribute(attr: EntityAttributeModel) {
        attr.name = name
        attr.column = name
        attr.columnDefinition = columnDefinition
        // Inverts nullability, so the default isNullable of true gives mandatory false.
        attr.mandatory = !isNullable
        attr.mappingType = EntityAttribute.MappingType.DATATYPE
        attr.type = Datatypes.BasicDatatype.Integer
    }
}
