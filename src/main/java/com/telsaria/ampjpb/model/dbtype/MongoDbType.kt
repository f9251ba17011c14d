/*
 * Describes MongoDb with its own properties; because it is not in DbType.DEFAULT_DB_TYPES, parse
 * and formUrl never return it.
 */
package com.telsaria.ampjpb.model.dbtype

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.MongoDbProperties

class MongoDbType : AbstractDbType("MongoDb", "mongodb", "mongodb://", null, "?", "&") {

    override fun createDbProperties(): DbProperties {
        return MongoDbProperties()
    }
}
