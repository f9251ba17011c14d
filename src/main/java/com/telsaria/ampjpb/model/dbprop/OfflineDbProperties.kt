/*
 * Holds properties for a snapshot file instead of a live server, starting from fixed localhost
 * values.
 */
package com.telsaria.ampjpb.model.dbprop

import com.telsaria.ampjpb.model.dbtype.DbType
import java.io.File

class OfflineDbProperties(offlineDbType: DbType) : DbProperties() {

    var absolutePath: String? = null
    var snapshotFileName: String? = null

    init {
        this.dbType = offlineDbType
        setUrl("localhost", "db", "")
    }

    /**
     * The snapshot file, from its folder and name; null until a file is set.
     */
    var snapshotFile: File?
        get() = snapshotFileName?.let { File(absolutePath, it) }
        set(snapshotFile) {
            // A null assignment changes nothing; otherwise only the bare file name, not its
            // folder, goes into the URL after "?snapshot=".
            if (snapshotFile == null) return
            absolutePath = snapshotFile.parent
            snapshotFileName = snapshotFile.name
            url = "offline:" + dbType.liquibaseDbms + "?snapshot=" + snapshotFileName
        }
}
