/*
 * Wraps a snapshot file tagged with a database short name, shows it by its file name, and builds
 * offline database properties that point at that file.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.OfflineDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

class LiquibaseSnapshotWrapper(
    private val dbShortName: String,
    val snapshotFile: VirtualFile
) {

    override fun toString(): String {
        return snapshotFile.name
    }

    fun createDbProperties(): DbProperties {
        // Falls back to HSQL when no known DBMS matches the snapshot's short name
        val type = DbType.getUniqueMainTypes().firstOrNull {
            // Case-insensitive substring test, so the short name matches wherever it appears
            // inside liquibaseDbms; the first such type in list order wins.
            it.liquibaseDbms.contains(dbShortName, ignoreCase = true)
        } ?: DbType.HSQL
        val dbProperties = OfflineDbProperties(type)
        dbProperties.snapshotFile = VfsUtil.virtualToIoFile(snapshotFile)
        return dbProperties
    }

}
