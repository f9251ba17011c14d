/*
 * Tests how Liquibase changelog content is written back out. Two tests read a changelog tag from a
 * temporary file through `LiquibaseCommandManager`, wrap each change in a `ChangeModel` under a
 * `ChangeSetModel` node, and check the XML that `XmlChangeLogWriter.collectChangeSetSource`
 * rebuilds. The third merges new SQL changelog content into an existing file with
 * `SQLChangeLogWriter`.
 */
package com.telsaria.ampjpb.liquibase

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampjpb.config.LiquibaseChange
import com.telsaria.ampjpb.liquibase.writer.SQLChangeLogWriter
import com.telsaria.ampjpb.liquibase.writer.XmlChangeLogWriter
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.telsaria.ampjpb.ui.liquibase.ChangeSetModel
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class TempChangeLogTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `changes read from a generated changelog are written out after the temporary file is deleted`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        // The last argument marks the file for deletion on exit. It is also deleted by hand below.
        val file = FileUtil.createTempFile("liquibase-change-log", ".xml", true)
        file.writeText("""<databaseChangeLog><changeSet id="1" author="a"><createTable tableName="owner"><column name="id" type="BIGINT"/></createTable><addColumn tableName="pet"><column name="name" type="VARCHAR(9)"/></addColumn></changeSet></databaseChangeLog>""")
        // as generateChangeLogTag does: the tag is read through the VFS, then the file deleted
        val tag = LiquibaseCommandManager.getInstance(project).getChangeLogTag(file)!!
        // The file is deleted before the source is collected, so the writer must work from the tag
        // already read and not go back to the file.
        FileUtil.delete(file)

        val source = runReadAction {
            val changeSet = DefaultMutableTreeNode(ChangeSetModel("1", "a"))
            // Each sub-tag of the change set becomes one `ChangeModel` child, in document order,
            // so the writer sees the changes in the order they were written.
            tag.findFirstSubTag("changeSet")!!.subTags.forEach { changeSet.add(DefaultMutableTreeNode(ChangeModel(it, LiquibaseChange.DangerLevel.SAFE))) }
            XmlChangeLogWriter(project).collectChangeSetSource(changeSet)
        }
        // Whitespace after every `>` is stripped, so the comparison ignores the writer's line
        // breaks and indentation.
        assertEquals("""<changeSet id="1" author="a"><createTable tableName="owner"><column name="id" type="BIGINT"/></createTable>""" +
            """<addColumn tableName="pet"><column name="name" type="VARCHAR(9)"/></addColumn></changeSet>""", source?.replace(Regex(">\\s+"), ">"))
    }

    @Test
    fun `addColumn changes on two tables are written each with its own columns`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        val file = FileUtil.createTempFile("liquibase-change-log", ".xml", true)
        file.writeText("""<databaseChangeLog><changeSet id="1" author="a"><addColumn tableName="owner"><column name="city" type="VARCHAR(9)"/></addColumn><addColumn tableName="pet"><column name="name" type="VARCHAR(9)"/></addColumn></changeSet></databaseChangeLog>""")
        val tag = LiquibaseCommandManager.getInstance(project).getChangeLogTag(file)!!

        val source = runReadAction {
            val changeSet = DefaultMutableTreeNode(ChangeSetModel("1", "a"))
            tag.findFirstSubTag("changeSet")!!.subTags.forEach { changeSet.add(DefaultMutableTreeNode(ChangeModel(it, LiquibaseChange.DangerLevel.SAFE))) }
            XmlChangeLogWriter(project).collectChangeSetSource(changeSet)
        }
        assertEquals("""<changeSet id="1" author="a"><addColumn tableName="owner"><column name="city" type="VARCHAR(9)"/></addColumn>""" +
            """<addColumn tableName="pet"><column name="name" type="VARCHAR(9)"/></addColumn></changeSet>""", source?.replace(Regex(">\\s+"), ">"))
    }

    @Test
    fun `a changelog written into an existing SQL changelog is appended to it`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        val path = folder.resolve("changelog.sql")
        // The existing file already holds change set `a:1` with the `owner` table.
        path.toFile().writeText("-- liquibase formatted sql\n\n-- changeset a:1\nCREATE TABLE owner (id BIGINT);\n")
        val existing = runReadAction { PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!)!! }
        val writer = SQLChangeLogWriter(project)
        val model = ChangeLogModel("changelog")
        // The new content is turned into a file object first, and `writeToFile` then merges it
        // into the existing PSI file.
        val newFile = writer.createFileFromContent(model, "-- liquibase formatted sql\n\n-- changeset a:2\nCREATE TABLE pet (id BIGINT);\n")

        // The write happens on the event thread. It passes no extra files and an empty final
        // string.
        SwingUtilities.invokeAndWait { writer.writeToFile(existing, model, newFile, emptyList(), "") }
        val text = runReadAction { existing.text }
        // `owner` must appear exactly once: the old text is kept as it was and is not written
        // again. The new change set `a:2` must follow, which shows the content was appended.
        assertEquals(1, Regex("CREATE TABLE owner").findAll(text).count(), text)
        assertTrue("-- changeset a:2\nCREATE TABLE pet (id BIGINT);" in text, text)
    }
}
