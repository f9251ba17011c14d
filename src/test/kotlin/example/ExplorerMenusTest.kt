package example

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.Disposer
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.telsaria.ampintellij.terraform.structuretree.TerraformConfigurationNode
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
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
        val empty = groups.filter { (ActionManager.getInstance().getAction(it) as DefaultActionGroup).childrenCount == 0 }
        assertTrue(empty.isEmpty(), "empty: $empty")
        // the node groups that had no parent are in the popup the Explorer asks for
        assertTrue(groups.subList(8, 11).plus(groups[1]).all { id -> popup.childActionsOrStubs.contains(ActionManager.getInstance().getAction(id)) })
        // the nodes' names are pages' names, as the pages call themselves and as plugin.xml declares them (the IDE shows that)
        val names = host.configurables(host.openProject(folder)).map { it.displayName }
        val declared = host.plugin.sections("extensions").flatMap { it.childElements() }.mapNotNull { it.attr("displayName") }
        assertTrue(listOf("DisplayName.testConfigurable", "DisplayName.devTools").map { SettingsResourceBundle.message(it) }
            .all { it in names && it in declared }, "pages: $names")
    }

    @Test
    fun `Configure Backend shows on a Terraform module node, whose directory is the menu's PSI element`(@TempDir folder: Path) {
        Files.createDirectories(folder.resolve("infra"))
        Files.writeString(folder.resolve("infra/main.tf"), "resource \"yandex_vpc_network\" \"net\" {}\n")
        val project = host.openProject(folder)
        var visible = false
        SwingUtilities.invokeAndWait {
            host.createToolWindows(project)
            val tree = PluginToolWindowManager.getInstance(project).projectViewPane!!.tree
            tree.selectionPath = TreePath((tree.model.root as DefaultMutableTreeNode).breadthFirstEnumeration().toList()
                .map { it as DefaultMutableTreeNode }.first { it.userObject is TerraformConfigurationNode }.path)
            val action = ActionManager.getInstance().getAction("com.telsaria.ampintellij.terraform.actions.TerraformConfigureBackendAction")
            val event = AnActionEvent.createFromAnAction(action, null, "SbbStructurePopup", DataManager.getInstance().getDataContext(tree))
            ActionUtil.performDumbAwareUpdate(action, event, false)
            visible = event.presentation.isVisible
        }
        assertTrue(visible)
    }
}
