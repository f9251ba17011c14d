package com.telsaria.ampsbb.structure.configuration.mongo

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.model.dbprop.MongoDbProperties
import com.telsaria.ampsbb.jpa.datasource.HasSpringProfile
import com.intellij.openapi.module.Module

data class MongoDataSource(
    val name: String,
    val module: Module,
    val propertiesPrefix: String = DEFAULT_PROPERTIES_PREFIX,
    val propertySource: PropertySource? = null,
    val dbProperties: MongoDbProperties
) : HasSpringProfile {

    /**
     * The profile comes from the property source, so it is null when propertySource is null or
     * carries no profile.
     */
    override val profileName: String? get() = propertySource?.profileName

    companion object {
        const val DEFAULT_PROPERTIES_PREFIX = "spring.data.mongodb"
        const val DEFAULT_CONFIGURATION_FQN = "SpringDataMongoConfiguration"

        fun buildUri(dbProperties: MongoDbProperties): String = buildString {

            val user = dbProperties.user
            val password = dbProperties.password
            val host = dbProperties.host
            val port = dbProperties.port
            val database = dbProperties.databaseName
            val params = dbProperties.params

            append("mongodb://")

            // Credentials are written only when both are present; a user without a password is
            // dropped.
            if (user.isNotEmpty() && password.isNotEmpty()) {
                append(user).append(':').append(password).append('@')
            }

            if (host.isNotEmpty()) {
                append(host)
                // The port is only written after a host, so a port with an empty host is ignored.
                if (port.isNotEmpty()) {
                    append(':').append(port)
                }
            }

            if (database.isNotEmpty()) {
                append('/').append(database)
            }

            if (params.isNotEmpty()) {
                // Params are appended verbatim with no separator added, so any leading '?' must
                // already be part of params.
                append(params)
            }
        }
    }
}
