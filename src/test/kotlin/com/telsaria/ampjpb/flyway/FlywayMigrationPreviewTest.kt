/*
 * Generates a Liquibase changelog from one entity against mock PostgreSQL properties and feeds it
 * to `FlywayDiffPreviewDialog`. The dialog is built and saved on the Swing event thread. The test
 * checks that the SQL lands in the next versioned Flyway migration file.
 */
package com.telsaria.ampjpb.flyway

import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.flyway.action.CreateDiffFlywayAction
import com.telsaria.ampjpb.flyway.action.FlywayChangeLogTreeBuilder
import com.telsaria.ampjpb.flyway.ui.FlywayDiffPreviewDialog
import com.telsaria.ampjpb.liquibase.JpaLiquibaseIntellijDiffGenerationHandler
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJakartaPersistence
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals

class FlywayMigrationPreviewTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the init migration of the entities is saved as the next versioned migration`(@TempDir folder: Path) {
        folder.writeJakartaPersistence("Entity", "Id", "Table")
        folder.write("src/main/java/com/example/Owner.java",
            "package com.example;\nimport jakarta.persistence.*;\n@Entity\n@Table(name = \"owners\")\npublic class Owner { @Id private Long id; private String city; }")
        // `V1` already exists, so the saved migration must take version 2.
        folder.write("src/main/resources/db/migration/V1__init.sql", "create table visits (id bigint);")
        val project = host.openProject(folder)
        val dbProperties = MockDbProperties(DbType.POSTGRES)
        // `run()` can return `null`, and `!!` makes the test fail at once if no changelog comes
        // back.
        val changeLog = JpaLiquibaseIntellijDiffGenerationHandler(project, dbProperties).run()!!

        // The dialog is a Swing component, so it is created and saved on the event thread, and
        // `invokeAndWait` holds the test until saving is done.
        SwingUtilities.invokeAndWait {
            val builder = FlywayChangeLogTreeBuilder(project, dbProperties = dbProperties)
            // The changelog is keyed by `null` in the map passed to the dialog, and
            // `saveToFlywayMigrations` is called directly instead of pressing a button.
            FlywayDiffPreviewDialog(project, mapOf(null to changeLog), null, CreateDiffFlywayAction.FlywayTreeRender(), builder,
                "com.telsaria.ampjpb.flywayPreviewDialogActionGroup").saveToFlywayMigrations()
        }
        // The file is `V2__.sql` with an empty description. It holds only the `owners` table DDL
        // for PostgreSQL.
        assertEquals("CREATE TABLE owners (id BIGINT NOT NULL, city VARCHAR(255), CONSTRAINT pk_owners PRIMARY KEY (id));",
            Files.readString(folder.resolve("src/main/resources/db/migration/V2__.sql")).trim())
    }
}
