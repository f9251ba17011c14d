/*
 * Decides whether an entity datatype fits a column's SQL type. It uses the project's
 * compatible-mapping settings for the database type and the groups of convertible basic datatypes.
 */
package com.telsaria.ampjpb.util

import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.re.mapping.ReMappingSettings
import com.telsaria.ampjpb.ui.re.DbColumnsTable
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.firstOrNull

fun Datatype.isCompatibleToType(sqlType: String?, dbType: DbType?, project: Project): Boolean {
    if (sqlType == null) return false
    // Only a BasicDatatype with a non-null dbType can return true; every other case falls through
    // to false.
    when (this) {
        is Datatypes.BasicDatatype ->
            if (dbType != null) {
                // Mapping keys are uppercased, so "varchar" matches a key list containing
                // "VARCHAR". The first matching entry's datatypes are checked, and the function
                // returns true once some convertible group holds both this datatype and one of
                // them.
                ReMappingSettings.getInstance(project, dbType).getAllCompatibleMappingTypes()
                    .map { it.key.map { it.uppercase() } to it.value }.toMap()
                    .filter { it.key.contains(sqlType.uppercase()) }
                    .firstOrNull()
                    ?.value
                    ?.forEach { dbDatatype ->
                        for (types in DbColumnsTable.convertibleBasicDatatype) {
                            ReMappingSettings.getInstance(project, dbType).getAllCompatibleMappingTypes()
                            if (types.contains(this@isCompatibleToType) && types.contains(dbDatatype)) return true
                        }
                    }
            }
    }
    return false
}
