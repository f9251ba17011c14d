/*
 * Describes H2: it sets its Liquibase DBMS id and driver class and creates H2-specific properties.
 */
package com.telsaria.ampjpb.model.dbtype

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.H2DbProperties

class H2Type : AbstractDbType("H2", "h2", "jdbc:h2:", null, ";", ";") {

    override fun createDbProperties(): DbProperties {
        return H2DbProperties()
    }

    init {
        liquibaseDbms = "h2"
        driverClass = DRIVER_CLASS_NAME
    }

    /**
     * Overrides the interface default of false.
     */
    override fun hasNativeTimeZoneSupport(): Boolean {
        return true
    }

    companion object {
        const val DRIVER_CLASS_NAME = "org.h2.Driver"
    }
}
