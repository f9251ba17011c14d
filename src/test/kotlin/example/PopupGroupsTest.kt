/*
 * Builds popup menus as the IDE does, without showing them, and reads the resulting Swing
 * components. The first test creates the New group's menu at the project-view place, with a target
 * component that answers PROJECT and IDE_VIEW data. It fires popupMenuWillBecomeVisible so the
 * actions update, then matches submenu and item texts against the template texts of the Data,
 * Migration and Spring groups. The second test opens two classes in editors and lists the rows of
 * the Generate inlay's menu.
 */
package example

import com.intellij.ide.IdeView
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.ui.popup.PopupFactoryImpl
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJpaLibraries
import com.telsaria.ampjpb.writeJpaModel
import com.telsaria.ampsbb.intention.inlay.EventPlace
import com.telsaria.ampsbb.intention.inlay.InlayUtils
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.JMenu
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.event.PopupMenuEvent
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** A menu of the New group at the project view's place opens the plug-in's popup groups as submenus; the Generate menu names its rows. */
class PopupGroupsTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `Data Other and Spring Other are submenus of the New group, Migration Other with nothing to show is hidden`(@TempDir folder: Path) {
        folder.writeJpaLibraries()
        // Liquibase by the build's plugin: neither of Migration Other's items (Flyway snapshot, configure a migration tool) shows
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>demo</artifactId><version>1</version>" +
            "<build><plugins><plugin><groupId>org.liquibase</groupId><artifactId>liquibase-maven-plugin</artifactId></plugin></plugins></build></project>")
        val project = host.openProject(folder)
        // refreshAndFindFileByPath makes the virtual file system see a directory written straight
        // to disk.
        val dir = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().refreshAndFindFileByPath("$folder/src/main/java")!!)!!
        val view = object : IdeView {
            override fun getDirectories() = arrayOf(dir)
            override fun getOrChooseDirectory() = dir
        }
        // Keys are stored under their string names, the form in which DataProvider.getData
        // receives them.
        val data = mapOf(CommonDataKeys.PROJECT.name to project, LangDataKeys.IDE_VIEW.name to view)
        val newGroup = ActionManager.getInstance().getAction("NewGroup") as DefaultActionGroup
        val menu = ActionManager.getInstance().createActionPopupMenu(ActionPlaces.PROJECT_VIEW_POPUP, newGroup)
        // The target is a JPanel that is also a DataProvider; any key not in the map gives null.
        menu.setTargetComponent(object : JPanel(), DataProvider { override fun getData(dataId: String) = data[dataId] })
        var submenus = emptyMap<String, Int>()
        var texts = emptyList<String>()
        SwingUtilities.invokeAndWait {
            val popup = menu.component
            popup.popupMenuListeners.forEach { it.popupMenuWillBecomeVisible(PopupMenuEvent(popup)) }
            // Each submenu maps its text to the number of items it holds, so an empty submenu
            // shows as 0.
            submenus = popup.components.filterIsInstance<JMenu>().associate { it.text to it.menuComponentCount }
            texts = popup.components.mapNotNull { (it as? AbstractButton)?.text }
        }
        // Destructured in list order Data, Migration, Spring; the texts come from each group's
        // template presentation, so the checks match whatever text the groups declare.
        val (dataOther, migrationOther, springOther) = listOf("Data", "Migration", "Spring").map {
            ActionManager.getInstance().getAction("com.telsaria.ampsbb.action.${it}OtherGroup").templatePresentation.text!!
        }
        // A missing submenu counts as 0 through the elvis and fails just like an empty one.
        assertTrue((submenus[dataOther] ?: 0) > 0 && (submenus[springOther] ?: 0) > 0, "submenus: $submenus, items: $texts")
        // Migration Other must appear nowhere among the buttons, neither as submenu nor as item.
        assertFalse(migrationOther in texts, "items: $texts")
    }

    @Test
    fun `the Generate inlay's menu names its rows in a JPA entity and a JDBC table class`(@TempDir folder: Path) {
        folder.writeJpaModel()
        folder.write("src/main/java/org/springframework/data/relational/core/mapping/Table.java",
            "package org.springframework.data.relational.core.mapping;\npublic @interface Table { String value() default \"\"; }")
        folder.write("src/main/java/com/example/jdbc/Book.java", "package com.example.jdbc;\n@org.springframework.data.relational.core.mapping.Table(\"book\")\npublic class Book {\n    private Long id;\n}")
        val project = host.openProject(folder)
        val menus = listOf("model/Owner.java", "jdbc/Book.java").associateWith { path ->
            val file = LocalFileSystem.getInstance().refreshAndFindFileByPath("$folder/src/main/java/com/example/$path")!!
            var rows = emptyList<String?>()
            SwingUtilities.invokeAndWait {
                // the caret in the class body (before its closing brace); the inlay's menu lists the Generate group's items
                val editor = FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file, String(file.contentsToByteArray()).lastIndexOf('}')), true)!!
                // with(InlayUtils) brings its extension on ActionManager into scope to collect the
                // Generate actions.
                val generate = with(InlayUtils) { ActionManager.getInstance().getAllTelsariaGenerateActions() }
                // The same EventPlace is passed for both files, the JDBC class included.
                val popup = InlayUtils.createMenuPopup(project, editor, generate, EventPlace.JPA_ENTITY)
                // A null popup gives an empty list, which fails the size check below; each value
                // is cast to ActionItem to read its text.
                rows = popup?.listStep?.values.orEmpty().map { (it as PopupFactoryImpl.ActionItem).text }
                // Cancelled right away so no popup stays open into the next file.
                popup?.cancel()
            }
            rows
        }
        // each holds a generate item beside the disable entry, and no row without text
        assertTrue(menus.values.all { rows -> rows.size > 1 && rows.none { it.isNullOrBlank() } }, "menus: $menus")
    }
}
