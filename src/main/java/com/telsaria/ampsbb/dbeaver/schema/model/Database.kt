/*
 * Root of the schema tree: a named database and its schemas.
 */
package com.telsaria.ampsbb.dbeaver.schema.model

class Database(val name: String,
               val schemas: List<Schema>
)
