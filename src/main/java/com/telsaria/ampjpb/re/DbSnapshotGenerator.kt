/*
 * Contract for turning a relational data store into a snapshot model of its relations and
 * sequences.
 */
package com.telsaria.ampjpb.re

import com.telsaria.ampjpb.model.AbstractRdbmsStore

interface DbSnapshotGenerator {

    fun loadModel(dataStore: AbstractRdbmsStore): DbSnapshotModel
}
