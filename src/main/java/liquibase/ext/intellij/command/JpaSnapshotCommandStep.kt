/*
 * Runs the Liquibase snapshot under its own command name, building the snapshot itself for an
 * IntellijDatabase and delegating to the stock step for any other database. For IntelliJ databases
 * it forces full quoting while the snapshot is generated and then restores the prior strategy. It
 * records the main DBMS type in the snapshot metadata and converts marked column types through the
 * database's generation context. For H2, default schemas are renamed.
 */
package liquibase.ext.intellij.command

import com.telsaria.ampjpb.model.dbtype.DbType
import java.util.UUID
import liquibase.command.CommandResultsBuilder
import liquibase.command.core.InternalSnapshotCommandStep
import liquibase.database.ObjectQuotingStrategy
import liquibase.ext.intellij.database.IntellijDatabase
import liquibase.snapshot.DatabaseSnapshot
import liquibase.snapshot.SnapshotControl
import liquibase.snapshot.SnapshotGeneratorFactory
import liquibase.structure.core.Column
import liquibase.structure.core.Schema

class JpaSnapshotCommandStep : InternalSnapshotCommandStep() {
    override fun defineCommandNames(): Array<Array<String>> {
        return arrayOf(arrayOf(EX_COMMAND_NAME))
    }

    override fun run(resultsBuilder: CommandResultsBuilder) {
        val commandScope = resultsBuilder.commandScope
        var database = commandScope.getArgumentValue(DATABASE_ARG)

        // Any other database type goes through the inherited snapshot logic unchanged.
        if (database !is IntellijDatabase) {
            super.run(resultsBuilder)
            return
        }

        val snapshotListener = commandScope.getArgumentValue(SNAPSHOT_LISTENER_ARG)
        var schemas = commandScope.getArgumentValue(SCHEMAS_ARG)

        InternalSnapshotCommandStep.logUnsupportedDatabase(database, this.javaClass)

        val snapshotControl = SnapshotControl(database)
        snapshotControl.snapshotListener = snapshotListener

        // When no schemas argument is given, only the database's default schema is snapshotted.
        if (schemas == null) {
            schemas = arrayOf(database.defaultSchema)
        }

        val objectQuotingStrategy = database.objectQuotingStrategy
        // Quoting is forced only for the duration of createSnapshot; the finally block puts back
        // the previous strategy even if generation throws.
        database.objectQuotingStrategy = ObjectQuotingStrategy.QUOTE_ALL_OBJECTS
        val snapshot: DatabaseSnapshot = try {
            SnapshotGeneratorFactory.getInstance().createSnapshot(schemas!!, database, snapshotControl)
        } finally {
            database.objectQuotingStrategy = objectQuotingStrategy
        }

        // Existing metadata is copied into a new map before the generationContext entry is added,
        // and an empty map is used when there is none.
        val newSnapshotMetadata = (snapshotMetadata?.let { LinkedHashMap(snapshotMetadata) }) ?: LinkedHashMap()
        val generationContext = database.generationContext
        newSnapshotMetadata["generationContext"] = mapOf("dbmsType" to generationContext.mainDbType.liquibaseDbms)

        snapshot.setMetadata(newSnapshotMetadata)

        val columns = snapshot.get(Column::class.java)
        for (column in columns) {
            // Only columns carrying a UUID generationContext attribute are retyped; all other
            // columns keep the type from the snapshot.
            if (column.getAttribute("generationContext", UUID::class.java) == null) {
                continue
            }

            // The marker is removed so that it does not remain on the column in the returned
            // snapshot.
            column.setAttribute("generationContext", null)

            // The column's type name is resolved through the generation context and converted back
            // into a Liquibase data type for that context.
            val type = generationContext.getType(column.type.typeName)
            column.setType(type.toLiquibaseDataType(generationContext))
        }

        if (database.dbType == DbType.H2) {
            // Every H2 schema flagged as default is renamed "PUBLIC"; the safe calls skip this
            // step when the snapshot holds no schemas.
            snapshot.get(Schema::class.java)
                ?.filter { it.isDefault }
                ?.forEach { it.setName("PUBLIC") }
        }

        resultsBuilder.addResult("snapshot", snapshot)
    }

    companion object {
        const val EX_COMMAND_NAME = "jpaInternalSnapshot"
    }
}
