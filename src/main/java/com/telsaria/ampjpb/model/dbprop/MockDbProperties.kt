/*
 * Puts the given type and fixed localhost connection values onto new properties.
 */
package com.telsaria.ampjpb.model.dbprop

import com.telsaria.ampjpb.model.dbtype.DbType

class MockDbProperties(mockDbType: DbType) : DbProperties() {
    init {
        this.dbType = mockDbType
        setUrl("localhost", "db", "")
    }
}
