package com.telsaria.ampsbb.sql

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider
import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampsbb.dbeaver.schema.model.Database
import com.telsaria.ampsbb.dbeaver.schema.model.Schema
import com.telsaria.ampsbb.sql.structure.DBeaverInstructionHelper
import com.telsaria.ampsbb.sql.structure.DatabaseSection
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals

class DBeaverInstructionTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the DBeaver instruction opens once, under the registered tab title`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        val project = host.openProject(folder)
        val helper = DBeaverInstructionHelper(project)
        helper.showDBeaverInstruction()
        SwingUtilities.invokeAndWait {}
        helper.showDBeaverInstruction()
        SwingUtilities.invokeAndWait {}

        val file = FileEditorManager.getInstance(project).openFiles.single()
        val title = EditorTabTitleProvider.EP_NAME.extensionList.firstNotNullOf { it.getEditorTabTitle(project, file) }
        assertEquals("DBeaver Integration", title)
    }

    @Test
    fun `a database node of a connection with several databases shows the tables of its unnamed schema`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        val store = object : DataStore { override fun getName() = "shop"; override fun setName(name: String?) {} }
        val database = Database("shop", listOf(Schema(null, emptyList(), emptyList(), null, null)))

        assertEquals(listOf("TablesSection", "IndexesSection"), DatabaseSection(project, database, store).children.map { it.javaClass.simpleName })
    }
}
