/*
 * Overrides the connection accessors of Liquibase's mock database with a plain field, so whatever
 * connection is set is the one returned, and null may be set again to clear it.
 */
package com.telsaria.ampjpb.liquibase

import liquibase.database.DatabaseConnection
import liquibase.database.core.MockDatabase

/**
 * The database of a generation that has no real target (a "mock" data source): it holds no
 * objects, so a diff against it creates everything.
 */
class JpaMockDatabase : MockDatabase() {
    /** No connection until one is given: Liquibase snapshots a database without one as empty. */
    private var databaseConnection: DatabaseConnection? = null

    override fun getConnection(): DatabaseConnection? = databaseConnection

    override fun setConnection(conn: DatabaseConnection?) {
        databaseConnection = conn
    }
}
