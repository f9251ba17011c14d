package com.telsaria.ampjpb.liquibase

import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog
import com.telsaria.ampjpb.ui.liquibase.DefaultChangeLogTreeBuilder
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJakartaPersistence
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import kotlin.test.assertTrue

class LiquibaseChangeLogSaveTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the previewed changelog is saved and included into the master changelog`(@TempDir folder: Path) {
        folder.writeJakartaPersistence("Entity", "Id", "Table")
        folder.write("src/main/java/com/example/Owner.java",
            "package com.example;\nimport jakarta.persistence.*;\n@Entity\n@Table(name = \"owners\")\npublic class Owner { @Id private Long id; private String city; }")
        val master = folder.write("src/main/resources/db/changelog/db.changelog-master.xml", """
            <?xml version="1.0" encoding="UTF-8"?>
            <databaseChangeLog xmlns="http://www.liquibase.org/xml/ns/dbchangelog">
            </databaseChangeLog>
        """)
        val project = host.openProject(folder)
        val changeLog = JpaLiquibaseIntellijDiffGenerationHandler(project, MockDbProperties(DbType.POSTGRES)).run()!!

        SwingUtilities.invokeAndWait {
            val builder = DefaultChangeLogTreeBuilder(project, null, master.parent.toString(), "owners.xml")
            val dialog = ChangeLogPreviewDialog(project, mapOf(null to changeLog), null, changeLogTreeBuilder = builder,
                toolbarActionsGroup = "com.telsaria.ampjpb.previewDialogActionGroup")
            val root = dialog.tree.model.root as DefaultMutableTreeNode
            (root.firstChild as DefaultMutableTreeNode).let { it.userObject as ChangeLogModel }.includeChangeLogPath =
                "src/main/resources/db/changelog/db.changelog-master.xml"
            dialog.saveToChangeLogs()
        }
        val saved = Files.readString(master.resolveSibling("owners.xml"))
        assertTrue("<createTable tableName=\"owners\">" in saved && "<column name=\"city\" type=\"VARCHAR(255)\"/>" in saved, saved)
        assertTrue("<include file=\"db/changelog/owners.xml\"/>" in Files.readString(master), Files.readString(master))
    }
}
