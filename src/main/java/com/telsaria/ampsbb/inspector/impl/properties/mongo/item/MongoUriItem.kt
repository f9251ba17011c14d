/*
 * Describes the inspector row for the URI property. Its input prompt is built from the sibling
 * username, password, database, host and port properties, so an empty field shows the URI those
 * values would form.
 */
package com.telsaria.ampsbb.inspector.impl.properties.mongo.item

import com.telsaria.ampjpb.model.dbprop.MongoDbProperties
import com.telsaria.ampsbb.inspector.impl.properties.mongo.SpringDataMongoInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.configuration.mongo.MongoDataSource

class MongoUriItem(val model: SpringDataMongoInspectorModel) :
    StringPropertyPTableItem(
        model, model.propertiesPrefix + ".uri", SpringBundle.message("spring.mongodb.uri.title"),
        tooltip = SpringBundle.message("spring.mongodb.uri.tooltip")) {

    /**
     * One instance is reused across prompt reads, and every field it uses is set again before each
     * build, so no value from an earlier read carries over.
     */
    private val properties = MongoDbProperties()

    override val inputPrompt: String? get() {
        val username = findValueProperty("username")
        val password = findValueProperty("password")
        val database = findValueProperty("database")
        val host = findValueProperty("host")
        val port = findValueProperty("port")
        properties.setUser(username)
        properties.setPassword(password)
        properties.setDatabaseName(database)
        properties.setHost(host)
        properties.setPort(port)
        properties.setParams("")
        return MongoDataSource.buildUri(properties)
    }

    /**
     * A missing property gives an empty string; for example, with no port property set, the port
     * passed on is "".
     */
    private fun findValueProperty(key: String): String = model.propertySource.findProperty("${model.propertiesPrefix}.$key")?.value ?: ""
}
