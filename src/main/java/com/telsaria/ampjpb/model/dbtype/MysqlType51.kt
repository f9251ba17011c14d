/*
 * A MySQL 5 variant that uses the older driver class and passes itself into its properties; the
 * constant repeats the constructor literal, so edit both together.
 */
package com.telsaria.ampjpb.model.dbtype

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.MySqlDbProperties

class MysqlType51 : MysqlType("MySQL 5", "com.mysql.jdbc.Driver") {

    override fun createDbProperties(): DbProperties {
        return MySqlDbProperties(this)
    }

    companion object {
        const val OLD_DRIVER_CLASS_NAME = "com.mysql.jdbc.Driver"
    }
}
