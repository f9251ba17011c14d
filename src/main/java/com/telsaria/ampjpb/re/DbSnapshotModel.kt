/*
 * Holds Liquibase relations and sequences from a snapshot; EMPTY_MODEL is one shared instance
 * whose two sets are empty.
 */
package com.telsaria.ampjpb.re

import liquibase.structure.core.Relation
import liquibase.structure.core.Sequence

class DbSnapshotModel(val relations: Set<Relation>,
                 val sequences: Set<Sequence>) {
    companion object {
        val EMPTY_MODEL = DbSnapshotModel(emptySet(), emptySet())
    }
}
