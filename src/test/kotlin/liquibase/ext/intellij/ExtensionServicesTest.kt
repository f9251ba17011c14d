package liquibase.ext.intellij

import com.intellij.openapi.util.Disposer
import example.ExampleHost
import liquibase.Scope
import liquibase.command.CommandScope
import liquibase.database.Database
import liquibase.database.OfflineConnection
import liquibase.diff.DiffGenerator
import liquibase.diff.compare.DatabaseObjectComparator
import liquibase.diff.output.changelog.ChangeGenerator
import liquibase.ext.intellij.command.JpaDiffChangelogCommandStep
import liquibase.ext.intellij.command.JpaSnapshotCommandStep
import liquibase.ext.intellij.database.IntellijDatabase
import liquibase.ext.intellij.diff.ChangedColumnChangeGenerator
import liquibase.ext.intellij.diff.comparator.HColumnComparator
import liquibase.ext.intellij.diff.core.StandardDiffGenerator
import liquibase.ext.intellij.snapshot.ColumnSnapshotGenerator
import liquibase.snapshot.SnapshotGenerator
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class ExtensionServicesTest {
    @Test
    fun `liquibase loads the extension's commands, database, generators and comparator`() {
        // The commands the plug-in runs by name (LiquibaseCommandManager): unknown names throw.
        CommandScope(JpaDiffChangelogCommandStep.JPA_COMMAND_NAME)
        CommandScope(JpaSnapshotCommandStep.EX_COMMAND_NAME)
        val locator = Scope.getCurrentScope().serviceLocator
        fun loaded(service: Class<*>, extension: Class<*>) =
            assertTrue(locator.findInstances(service).any { it.javaClass == extension }, "${extension.name} as ${service.name}")
        loaded(Database::class.java, IntellijDatabase::class.java)
        loaded(SnapshotGenerator::class.java, ColumnSnapshotGenerator::class.java)
        loaded(ChangeGenerator::class.java, ChangedColumnChangeGenerator::class.java)
        loaded(DatabaseObjectComparator::class.java, HColumnComparator::class.java)
        loaded(DiffGenerator::class.java, StandardDiffGenerator::class.java)
    }

    @Test
    fun `an offline model database of an open project gives a generator for its database type`(@TempDir folder: Path) {
        val host = ExampleHost()
        try {
            host.openProject(folder)
            val snapshot = Files.writeString(folder.resolve("db.json"), "{}")
            val database = IntellijDatabase()
            database.connection = object : OfflineConnection() {
                override fun getURL() = "offline:postgresql?snapshot=$snapshot"
            }
            assertNotNull(database.liquibaseGenerator)
        } finally {
            Disposer.dispose(host)
        }
    }
}
