/*
 * Lists database type names for a database, falling back to lowercased names from mapping settings
 * when the base manager finds none.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.re.mapping.ReMappingSettings
import com.intellij.openapi.project.Project

class JpaLiquibaseDataTypeManager(project: Project) : LiquibaseDataTypeManager(project) {

    override fun getAllDbTargetTypes(dbType: DbType?): Set<String> {
        val allTypes = super.getAllDbTargetTypes(dbType)
        if (allTypes.isNotEmpty()) {
            return allTypes
        }

        // A null dbType reads HSQL settings; mapping type keys, synonym keys and synonym values
        // are lowercased into one set, so repeats collapse.
        return ReMappingSettings.getInstance(project, dbType ?: DbType.HSQL).let {
            val typesBySynonyms = it.mappingTypes.keys.mapTo(mutableSetOf()){
                key -> key.lowercase()
            }

            it.sqlSynonymTypes.forEach { (key, value) ->
                typesBySynonyms.add(key.lowercase())
                typesBySynonyms.addAll(value.map { it.lowercase() })
            }

            typesBySynonyms
        }
    }

}
