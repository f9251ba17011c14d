/*
 * Keeps one reverse-engineering mapping settings object per database type for a project, building
 * it on first request and reusing it afterwards. Callers reach the project-level service through
 * getInstance and then call get with a DbType. Disposal empties the map.
 */
package com.telsaria.ampjpb.re.mapping

import com.telsaria.ampjpb.model.dbtype.Db2Type
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.model.dbtype.MariaType
import com.telsaria.ampjpb.model.dbtype.MssqlType
import com.telsaria.ampjpb.model.dbtype.MysqlType
import com.telsaria.ampjpb.model.dbtype.OracleType
import com.telsaria.ampjpb.model.dbtype.PostgresType
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class ReMappingSettingsCache(val project: Project) : Disposable {

    companion object {
        fun getInstance(project: Project): ReMappingSettingsCache {
            return project.service()
        }
    }

    /**
     * Keyed by DbType, so reuse depends on DbType's equals and hashCode; LinkedHashMap keeps
     * entries in first-request order.
     */
    val cache: MutableMap<DbType, ReMappingSettings> = LinkedHashMap()

    fun get(dbType: DbType): ReMappingSettings {
        // getOrPut runs the when block only on a miss; it picks the settings class by the type's
        // runtime class, MysqlType and MariaType share one settings class, and any other type gets
        // the common class.
        return cache.getOrPut(dbType) {
            when (dbType) {
                is PostgresType -> PostgresReMappingSettings(project, dbType)
                is MysqlType, is MariaType -> MysqlReMappingSettings(project, dbType)
                is MssqlType -> MssqlReMappingSettings(project, dbType)
                is OracleType -> OracleReMappingSettings(project, dbType)
                is Db2Type -> Db2TypeReMappingSettings(project, dbType)
                else -> CommonReMappingSettings(project, dbType)
            }
        }
    }

    override fun dispose() {
        cache.clear()
    }
}
