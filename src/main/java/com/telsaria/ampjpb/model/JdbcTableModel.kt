/*
 * Holds a mutable JDBC table description, keeping the id attribute apart from the other
 * attributes, and can be filled from any Entity.
 */
package com.telsaria.ampjpb.model

class JdbcTableModel : EntityModel() {

    var idAttribute: JdbcAttributeModel? = null
    var isRecord: Boolean = false

    override fun getIdAttributeOrNull(): JdbcAttributeModel? {
        return idAttribute
    }

    override fun getAttributes(): MutableList<JdbcAttributeModel> {
        @Suppress("UNCHECKED_CAST")
        return attributes as? MutableList<JdbcAttributeModel> ?: mutableListOf()
    }

    /**
     * Attributes sharing the id's column are dropped, so the id is not listed twice. Without an
     * id, attributes whose column is null are dropped too.
     */
    override fun copyFrom(other: Entity): JdbcTableModel {
        super.copyFrom(other)

        this.idAttribute = other.idAttributeOrNull?.let(::JdbcAttributeModel)
        val idColumn = idAttribute?.column
        this.attributes = other.attributes.mapNotNull {
            if (it.column == idColumn) {
                null
            } else {
                JdbcAttributeModel(it)
            }
        }
        if (other is JdbcTableModel) {
            this.isRecord = other.isRecord
        }
        return this
    }
}
