/*
 * Answers entity lookups by table name from the bulk relation tree, returning the first matching
 * entity model or null.
 */
package com.telsaria.ampjpb.ui.re.bulk

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.re.InMemoryEntitySearch

class BulkReInMemoryEntitySearch(private val relationTree: EntityRelationTree) : InMemoryEntitySearch {
    override fun findByTable(tableName: String): EntityModel? {
        return relationTree.findRelationEntityByTable(tableName)
    }
}
