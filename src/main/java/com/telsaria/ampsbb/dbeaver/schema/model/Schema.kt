/*
 * One schema, possibly unnamed, with tables, indexes and optional views and sequences.
 */
package com.telsaria.ampsbb.dbeaver.schema.model

class Schema(
        val name: String?,
        val tables: List<Table>,
        val indexes: List<Index>,
        val views: List<View>?,
        val sequences: List<Sequence>?
)
