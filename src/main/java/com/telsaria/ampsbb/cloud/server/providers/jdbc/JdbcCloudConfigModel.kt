/*
 * Holds the editable JDBC config server settings: datasource, default label, SQL query and
 * fail-on-error flag. It also exposes a DEFAULT instance that the other classes read defaults
 * from.
 */
package com.telsaria.ampsbb.cloud.server.providers.jdbc

import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource

class JdbcCloudConfigModel(
    isEnabled: Boolean = false,
    var datasource: SpringDataSource? = null,
    var defaultLabel: String = "",
    var sql: String = DEFAULT.sql,
    var failOnError: Boolean = true

) : CloudConfigServerModel.ConfigModel(isEnabled) {
    companion object {
        /**
         * sql must be passed explicitly here, because the constructor's own default reads
         * DEFAULT.sql, which is not yet assigned while DEFAULT is being built.
         */
        val DEFAULT = JdbcCloudConfigModel(
            defaultLabel = "master",
            sql = "SELECT \"KEY\", \"VALUE\" from PROPERTIES where APPLICATION=? and PROFILE=? and LABEL=?"
        )
    }
}
