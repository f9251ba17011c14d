/*
 * Contract for finding an entity model by table name, where null means no match.
 */
package com.telsaria.ampjpb.re

import com.telsaria.ampjpb.model.EntityModel

interface InMemoryEntitySearch {

    fun findByTable(tableName: String): EntityModel?
}
