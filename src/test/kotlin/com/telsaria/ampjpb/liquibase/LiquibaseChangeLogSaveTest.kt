/*
 * Drives the Liquibase changelog preview from an entity diff made against mock PostgreSQL
 * properties. The first test saves the previewed changelog beside a master changelog and checks
 * that the master gains an `include`. The second checks that the preview tree's drag-and-drop
 * rules refuse a change set dropped next to one of its own changes. The third starts from
 * `CreateDiffChangeLogAction` with a fake project-view context, presses Save in the dialog that
 * opens, and checks that the master named by the Spring property gains an `include`.
 */
package com.telsaria.ampjpb.liquibase

import com.intellij.ide.IdeView
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.RowsDnDSupport.RefinedDropSupport
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.liquibase.action.CreateDiffChangeLogAction
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.onNextDialog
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
import java.util.concurrent.TimeUnit
import javax.swing.JButton
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath
import kotlin.test.assertFalse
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
        // The master starts empty, so any `include` found after saving was written by this test.
        val master = folder.write("src/main/resources/db/changelog/db.changelog-master.xml", """
            <?xml version="1.0" encoding="UTF-8"?>
            <databaseChangeLog xmlns="http://www.liquibase.org/xml/ns/dbchangelog">
            </databaseChangeLog>
        """)
        val project = host.openProject(folder)
        val changeLog = JpaLiquibaseIntellijDiffGenerationHandler(project, MockDbProperties(DbType.POSTGRES)).run()!!

        SwingUtilities.invokeAndWait {
            // The builder is given the master's folder and the file name `owners.xml`, so the
            // changelog is saved beside the master.
            val builder = DefaultChangeLogTreeBuilder(project, null, master.parent.toString(), "owners.xml")
            val dialog = ChangeLogPreviewDialog(project, mapOf(null to changeLog), null, changeLogTreeBuilder = builder,
                toolbarActionsGroup = "com.telsaria.ampjpb.previewDialogActionGroup")
            // The root's first child holds the `ChangeLogModel` of the generated changelog.
            // Setting its include path, relative to the project, names the master that must gain
            // the `include`.
            val root = dialog.tree.model.root as DefaultMutableTreeNode
            (root.firstChild as DefaultMutableTreeNode).let { it.userObject as ChangeLogModel }.includeChangeLogPath =
                "src/main/resources/db/changelog/db.changelog-master.xml"
            dialog.saveToChangeLogs()
        }
        val saved = Files.readString(master.resolveSibling("owners.xml"))
        assertTrue("<createTable tableName=\"owners\">" in saved && "<column name=\"city\" type=\"VARCHAR(255)\"/>" in saved, saved)
        // The include path is relative to the resources folder (`db/changelog/owners.xml`), not
        // the project-relative path set above.
        assertTrue("<include file=\"db/changelog/owners.xml\"/>" in Files.readString(master), Files.readString(master))
    }

    @Test
    fun `a change set cannot be dropped beside one of its own changes`(@TempDir folder: Path) {
        folder.writeJakartaPersistence("Entity", "Id", "Table")
        folder.write("src/main/java/com/example/Owner.java",
            "package com.example;\nimport jakarta.persistence.*;\n@Entity\n@Table(name = \"owners\")\npublic class Owner { @Id private Long id; private String city; }")
        val project = host.openProject(folder)
        val changeLog = JpaLiquibaseIntellijDiffGenerationHandler(project, MockDbProperties(DbType.POSTGRES)).run()!!

        SwingUtilities.invokeAndWait {
            val builder = DefaultChangeLogTreeBuilder(project, null, folder.toString(), "owners.xml")
            val tree = ChangeLogPreviewDialog(project, mapOf(null to changeLog), null, changeLogTreeBuilder = builder,
                toolbarActionsGroup = "com.telsaria.ampjpb.previewDialogActionGroup").tree
            // The tree runs root, then changelog, then change set, then change, so two
            // `firstChild` steps reach the change set.
            val changeSet = ((tree.model.root as DefaultMutableTreeNode).firstChild as DefaultMutableTreeNode).firstChild as DefaultMutableTreeNode
            val change = changeSet.firstChild as DefaultMutableTreeNode
            // `getRowForPath` returns -1 for a node hidden under a collapsed parent, so the change
            // set is expanded before the change's row is read.
            tree.expandPath(TreePath(changeSet.path))
            tree.selectionPath = TreePath(changeSet.path)
            val from = tree.getRowForPath(TreePath(changeSet.path))
            val to = tree.getRowForPath(TreePath(change.path))
            // The tree model supplies the drop rules, so `canDrop` from the change set's row to
            // just below its own first change must be refused.
            assertFalse((tree.model as RefinedDropSupport).canDrop(from, to, RefinedDropSupport.Position.BELOW))
        }
    }

    @Test
    fun `a diff changelog made from the project view is included into the Spring master changelog`(@TempDir folder: Path) {
        folder.writeJakartaPersistence("Entity", "Id", "Table")
        folder.write("src/main/java/com/example/Pet.java",
            "package com.example;\nimport jakarta.persistence.*;\n@Entity\n@Table(name = \"pets\")\npublic class Pet { @Id private Long id; private String name; }")
        // This property names the master changelog as `classpath:db/changelog/master.xml`, which
        // is the file the action must update.
        folder.write("src/main/resources/application.properties", "spring.liquibase.change-log=classpath:db/changelog/master.xml")
        val master = folder.write("src/main/resources/db/changelog/master.xml", """
            <?xml version="1.0" encoding="UTF-8"?>
            <databaseChangeLog xmlns="http://www.liquibase.org/xml/ns/dbchangelog">
            </databaseChangeLog>
        """)
        val project = host.openProject(folder)
        val db = MockDbProperties(DbType.POSTGRES)
        val changeLog = JpaLiquibaseIntellijDiffGenerationHandler(project, db).run()!!
        // The folder is refreshed into the VFS because it was written straight to disk.
        val directory = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(master.parent)!!)!!
        // The stub `IdeView` always answers with the master's folder, just as if the user had
        // invoked the action on it in the project view.
        val view = object : IdeView {
            override fun getDirectories() = arrayOf(directory)
            override fun getOrChooseDirectory() = directory
        }
        // Data keys are looked up by name, so the `DataContext` lambda answers only the project
        // and the IDE view and returns `null` for anything else.
        val data = mapOf(CommonDataKeys.PROJECT.name to project, LangDataKeys.IDE_VIEW.name to view)
        val action = ActionManager.getInstance().getAction(CreateDiffChangeLogAction.ID) as CreateDiffChangeLogAction
        val event = AnActionEvent.createFromAnAction(action, null, "ProjectViewPopup", DataContext { data[it] })
        // The private method that shows the preview is reached by reflection with its exact
        // parameter types, so the test can pass its own changelog and properties.
        val preview = CreateDiffChangeLogAction::class.java.getDeclaredMethod("showChangeLogPreviewDialog", AnActionEvent::class.java,
            Project::class.java, XmlTag::class.java, DbProperties::class.java, String::class.java).apply { isAccessible = true }
        // The handler is set up before the dialog opens, because the modal dialog blocks
        // `invokeAndWait` until something closes it. The handler presses the button labelled
        // `Save`.
        val done = onNextDialog { dialog -> dialog.contentPane.find(JButton::class.java).first { it.text == "Save" }.doClick() }
        SwingUtilities.invokeAndWait { preview.invoke(action, event, project, changeLog, db, "default") }
        // Waits up to ten seconds for the handler to run.
        done.await(10, TimeUnit.SECONDS)

        val text = Files.readString(master)
        // The saved file's name is not fixed, so a regex accepts any XML file under
        // `db/changelog`.
        assertTrue(Regex("<include file=\"db/changelog/[^\"]+\\.xml\"/>").containsMatchIn(text), text)
    }
}
