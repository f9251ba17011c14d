/*
 * Holds a Liquibase snapshot command with its results, giving both the snapshot object and a
 * printed form built from the two together.
 */
package com.telsaria.ampjpb.liquibase

import liquibase.command.CommandResults
import liquibase.command.CommandScope
import liquibase.command.core.InternalSnapshotCommandStep
import liquibase.snapshot.DatabaseSnapshot

class SnapshotCommandResult(
        private val snapshotCommand: CommandScope,
        private val snapshotResults: CommandResults
) {

    /**
     * Read eagerly at construction; the cast throws if the "snapshot" result is missing or has
     * another type.
     */
    val snapshot: DatabaseSnapshot = snapshotResults.getResult("snapshot") as DatabaseSnapshot

    fun print(): String
            = InternalSnapshotCommandStep.printSnapshot(snapshotCommand, snapshotResults)
}
