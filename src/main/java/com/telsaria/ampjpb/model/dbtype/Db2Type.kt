/*
 * Describes IBM Db2 as a database type: it sets its Liquibase DBMS id and JCC driver class, and it
 * creates Db2-specific connection properties.
 */
package com.telsaria.ampjpb.model.dbtype

import com.telsaria.ampjpb.model.dbprop.Db2DbProperties
import com.telsaria.ampjpb.model.dbprop.DbProperties

class Db2Type : AbstractDbType("IBM Db2", "db2", "jdbc:db2://", null, ":", ";") {

    init {
        liquibaseDbms = "db2"
        driverClass = DRIVER_CLASS_NAME
    }

    override fun createDbProperties(): DbProperties {
        return Db2DbProperties()
    }

    companion object {
        const val DRIVER_CLASS_NAME = "com.ibm.db2.jcc.DB2Driver"
    }
}
