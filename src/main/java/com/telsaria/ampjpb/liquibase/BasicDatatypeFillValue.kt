/*
 * Produces the fill value for a basic datatype from the per-database defaults in the context's
 * mapping settings: a single shared value is returned as is, while differing values become a
 * per-database Liquibase property referenced by placeholder.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.util.text.StringUtil

class BasicDatatypeFillValue(private val datatype: Datatypes.BasicDatatype) : FillValue {

    override val id: String = datatype.label

    private fun getDefaultValueFor(dbType: DbType, context: LiquibaseGenerationContext): String? {
        return context.getMappingSettings(dbType).defaultValues[datatype]
    }

    override fun render(context: LiquibaseGenerationContext): String? {
        val uniquePresentations = context.supportedDbTypes
                .mapNotNull { getDefaultValueFor(it, context) }
                .distinct()

        // No defaults gives null, and one value shared by all databases is inlined.
        if (uniquePresentations.size <= 1) {
            return uniquePresentations.firstOrNull()
        }

        // All-uppercase labels are lowercased whole, and others only lose their first capital, so
        // "UUID" gives the id "uuid.defaultValue".
        val labelWithProperCapitalization = if (datatype.label.uppercase() == datatype.label) {
            datatype.label.lowercase()
        } else {
            StringUtil.decapitalize(datatype.label)
        }
        val typePropertyId = "$labelWithProperCapitalization.defaultValue"

        context.supportedDbTypes.forEach { dbType ->
            val defaultValue = getDefaultValueFor(dbType, context) ?: "#unknown"
            context.putLiquibaseProperty(typePropertyId, defaultValue, dbType)
        }

        return "\${$typePropertyId}"
    }
}
