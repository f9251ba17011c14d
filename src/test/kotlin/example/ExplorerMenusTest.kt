/*
 * Checks the context menus of the plug-in's structure tree, the Explorer, in three ways. First,
 * the registered node action groups are not empty, and some of them sit directly in the structure
 * popup group. Second, the settings pages that the Explorer nodes name exist under their bundle
 * names. Third, menus built for real tree nodes hold named items. The tree tests open a project
 * through the host and create tool windows on the event thread, then select a node. They then
 * either update one action against the tree's data context or build the whole popup as a right
 * click does.
 */
package example

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.Disposer
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.telsaria.ampintellij.terraform.structuretree.TerraformConfigurationNode
import com.intellij.openapi.module.ModuleManager
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaEntitySection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferenceToSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferencedBySection
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJpaModel
import com.telsaria.ampsbb.action.SpringBuddyActionPlaces
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.SwingUtilities
import javax.swing.event.PopupMenuEvent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath
import kotlin.test.assertTrue

/** The Explorer's node menus hold their actions, and its settings nodes name pages that exist. */
class ExplorerMenusTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `each node group of the Explorer's popup has actions, and the Tests and DevTools nodes find their pages`(@TempDir folder: Path) {
        // Ids are written without their shared package prefix, which map adds; the order matters
        // because the check below picks groups by index.
        val groups = listOf("ampsbb.docker.intellij.actions.compose.DockerComposeFileActionGroup",
            "ampintellij.docker.structurepanel.actions.ComposeServiceActionGroup",
            "ampintellij.kubernetes.structurepanel.actions.KubernetesSectionActionGroup",
            "ampintellij.kubernetes.structurepanel.actions.HelmChartNodeActionGroup",
            "ampintellij.terraform.actions.TerraformSectionActionGroup", "ampintellij.terraform.actions.TerraformModuleActionGroup",
            "ampintellij.terraform.actions.TerraformResourceNodeGroup", "ampintellij.yc.terraform.actions.YCKubernetesActionGroup",
            "ampsbb.yc.actions.YCSectionActionGroup", "ampsbb.yc.actions.YCConnectionNodeActionGroup",
            "ampsbb.yc.actions.YCAccessKeyNodeActionGroup", "ampsbb.navigator.module.group", "ampsbb.structure.NonModuleActionGroup",
            "ampsbb.structure.controller.EndpointsViewOptionsActionGroup", "ampsbb.action.DataOtherGroup",
            "ampsbb.action.MigrationOtherGroup", "ampsbb.action.SpringOtherGroup").map { "com.telsaria.$it" }
        val popup = ActionManager.getInstance().getAction("com.telsaria.ampsbb.structure.popup") as DefaultActionGroup
        // The cast throws if an id is unregistered or not a DefaultActionGroup, so a missing group
        // fails here rather than being counted as empty.
        val empty = groups.filter { (ActionManager.getInstance().getAction(it) as DefaultActionGroup).childrenCount == 0 }
        assertTrue(empty.isEmpty(), "empty: $empty")
        // the node groups that had no parent are in the popup the Explorer asks for
        assertTrue(groups.subList(8, 11).plus(groups[1]).all { id -> popup.childActionsOrStubs.contains(ActionManager.getInstance().getAction(id)) })
        // the nodes' names are pages' names, as the pages call themselves and as plugin.xml declares them (the IDE shows that)
        val names = host.configurables(host.openProject(folder)).map { it.displayName }
        // Collects every displayName attribute on the children of the plugin.xml extensions
        // sections.
        val declared = host.plugin.sections("extensions").flatMap { it.childElements() }.mapNotNull { it.attr("displayName") }
        assertTrue(listOf("DisplayName.testConfigurable", "DisplayName.devTools").map { SettingsResourceBundle.message(it) }
            .all { it in names && it in declared }, "pages: $names")
    }

    @Test
    fun `Configure Backend shows on a Terraform module node, whose directory is the menu's PSI element`(@TempDir folder: Path) {
        Files.createDirectories(folder.resolve("infra"))
        // A single .tf file in a subdirectory, so the tree gets a Terraform configuration node for
        // infra.
        Files.writeString(folder.resolve("infra/main.tf"), "resource \"yandex_vpc_network\" \"net\" {}\n")
        val project = host.openProject(folder)
        var visible = false
        SwingUtilities.invokeAndWait {
            host.createToolWindows(project)
            val tree = PluginToolWindowManager.getInstance(project).projectViewPane!!.tree
            // Searches the whole tree breadth first for the first node whose user object is a
            // TerraformConfigurationNode; first throws if there is none, failing the test.
            tree.selectionPath = TreePath((tree.model.root as DefaultMutableTreeNode).breadthFirstEnumeration().toList()
                .map { it as DefaultMutableTreeNode }.first { it.userObject is TerraformConfigurationNode }.path)
            val action = ActionManager.getInstance().getAction("com.telsaria.ampintellij.terraform.actions.TerraformConfigureBackendAction")
            // Built with the popup's place and the tree's data context, so the update sees the
            // node selected above.
            val event = AnActionEvent.createFromAnAction(action, null, "SbbStructurePopup", DataManager.getInstance().getDataContext(tree))
            // Runs only the update, never actionPerformed; the presentation's visibility
            // afterwards is the result.
            ActionUtil.performDumbAwareUpdate(action, event, false)
            visible = event.presentation.isVisible
        }
        assertTrue(visible)
    }

    @Test
    fun `the JPA nodes' menus in the Explorer hold named items`(@TempDir folder: Path) {
        // The JPA model and the SpringBootApplication-annotated class give the tree its JPA
        // sections.
        folder.writeJpaModel()
        folder.write("src/main/java/com/example/DemoApplication.java",
            "package com.example;\n@org.springframework.boot.autoconfigure.SpringBootApplication\npublic class DemoApplication {}")
        val project = host.openProject(folder)
        // a unit of the model's package, as the Persistence Unit dialog makes it (the default one finds no package without jars)
        PersistenceUnitLoader.getInstance(project).createPersistenceUnit(PersistenceUnit("shop", ModuleManager.getInstance(project).modules.single().name, mutableListOf("com.example.model")))
        val menus = mutableMapOf<String, List<String?>>()
        SwingUtilities.invokeAndWait {
            host.createToolWindows(project)
            val tree = PluginToolWindowManager.getInstance(project).projectViewPane!!.tree
            // The walk stops below depth 5, so section nodes deeper than that are never checked.
            fun walk(node: DefaultMutableTreeNode, depth: Int): List<DefaultMutableTreeNode> =
                listOf(node) + if (depth < 5) node.children().toList().flatMap { walk(it as DefaultMutableTreeNode, depth + 1) } else emptyList()
            val kinds = listOf(JpaEntitySection::class, ReferenceToSection::class, ReferencedBySection::class, PersistenceUnitSection::class)
            for (node in walk(tree.model.root as DefaultMutableTreeNode, 0)) {
                // Only the four section kinds get a menu; a later node of the same kind replaces
                // the earlier one's entry in menus.
                val kind = kinds.firstOrNull { it.isInstance(node.userObject) } ?: continue
                // as the Explorer's right click builds its menu: the popup group at its place, on the tree's selection
                tree.selectionPath = TreePath(node.path)
                val menu = ActionManager.getInstance().createActionPopupMenu(SpringBuddyActionPlaces.SPRING_STRUCTURE_POPUP,
                    ActionManager.getInstance().getAction("com.telsaria.ampsbb.structure.popup") as DefaultActionGroup)
                menu.setTargetComponent(tree)
                // Firing popupMenuWillBecomeVisible by hand fills the menu as showing it would,
                // without putting a popup on screen.
                menu.component.popupMenuListeners.forEach { it.popupMenuWillBecomeVisible(PopupMenuEvent(menu.component)) }
                // Collects item texts recursively, descending into each submenu's popup.
                fun rows(items: List<java.awt.Component>): List<String?> = items.filterIsInstance<JMenuItem>()
                    .flatMap { listOf(it.text) + if (it is JMenu) rows(it.popupMenu.components.toList()) else emptyList() }
                // The platform's filler row for an empty menu is removed, so a menu with no
                // actions ends up empty and fails the check.
                menus[kind.simpleName!!] = rows(menu.component.components.toList()).filter { it != com.intellij.CommonBundle.message("empty.menu.filler") }
            }
        }
        // Exactly four keys means a node of every section kind was found.
        assertTrue(menus.size == 4 && menus.values.all { rows -> rows.isNotEmpty() && rows.none { it.isNullOrBlank() } }, "menus: $menus")
    }
}
