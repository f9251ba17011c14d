/*
 * Opens the Spring Cloud Config server dialog on a project with one application.properties and
 * drives it the way a user would: it clicks the Add button and picks from its popup, selects tree
 * nodes, and reads which controls are showing. Each test writes the file and opens the project
 * through the host. It then resolves the file's PSI and its single property source, and builds the
 * context from the project's single module and that source. All Swing work runs inside one
 * invokeAndWait block. Each dialog is shown non-modal and closed with the cancel code before the
 * block ends.
 */
package com.telsaria.ampsbb.cloud

import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.ui.treeStructure.Tree
import com.telsaria.ampintellij.properties.PropertySourceFactory
import com.telsaria.ampjpb.find
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModelReader
import com.telsaria.ampsbb.cloud.server.dialog.CloudConfigServerDialog
import com.telsaria.ampsbb.cloud.server.providers.vault.VaultCloudConfigModel
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assumptions.assumeFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.GraphicsEnvironment
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComboBox
import javax.swing.JDialog
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.JRadioButton
import javax.swing.MenuSelectionManager
import javax.swing.SwingUtilities
import kotlin.test.assertEquals

class CloudConfigServerDialogTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the add button offers the backends not yet configured and adds the chosen one`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the choices open in a popup menu, which needs a display")
        Class.forName(MouseEvent::class.java.name) // loaded before a window shows, as the toolkit's thread may load it then too
        Files.writeString(folder.resolve("application.properties"), "spring.application.name=shop\n")
        val project = host.openProject(folder)
        // Both !! make a file that the VFS or PSI cannot find fail the test at once, rather than
        // through a later null.
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("application.properties"))!!)!!
        // single() requires the file to yield exactly one property source; none or several fail
        // the test.
        val source = PropertySourceFactory.getInstance(project, file)!!.getPropertySources(file).single()
        val context = CloudConfigContext(ModuleManager.getInstance(project).modules.single(), source)
        SwingUtilities.invokeAndWait {
            // The dialog is non-modal because show() on a modal dialog would block this EDT task
            // until the dialog closed, so the checks below could never run.
            val dialog = CloudConfigServerDialog(context, CloudConfigServerModel()).apply { isModal = false; show() }
            val pane = (dialog.window as JDialog).contentPane
            // The button is picked by its presentation text; single fails if no button has that
            // text or two buttons share it.
            val add = pane.find(ActionButton::class.java).single { it.presentation.text == "Add Configuration" }
            // A press and then a release at (5, 5), with the left button and a click count of 1,
            // are dispatched straight to the button, so both are handled synchronously before the
            // next line looks for the popup.
            for (id in listOf(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED)) add.dispatchEvent(MouseEvent(add, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1))
            // The open popup must be the only element on the menu selection path; its menu items
            // are the choices, in menu order.
            val choices = (MenuSelectionManager.defaultManager().selectedPath.single() as JPopupMenu).components.filterIsInstance<JMenuItem>()
            // A fresh model already has Git, so Git is absent from the choices; the order of the
            // list is checked too.
            assertEquals(listOf("Native", "JDBC", "Vault"), choices.map { it.text })
            // The last item is Vault, by the order just asserted.
            choices.last().doClick()
            val tree = pane.find(Tree::class.java).single()
            // rowCount counts only displayed rows, so a node under a collapsed parent would be
            // missed; each row's node is read for its display name.
            val nodes = (0 until tree.rowCount).map { (tree.getPathForRow(it).lastPathComponent as MasterDetailsComponent.MyNode).displayName }
            // The names are compared as a set, so node order does not matter: Git comes from the
            // fresh model and Vault from the click.
            assertEquals(setOf("Server Configuration", "Git", "Vault"), nodes.toSet())
            dialog.close(DialogWrapper.CANCEL_EXIT_CODE)
        }
    }

    @Test
    fun `the server node's encryption types read as words`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display")
        Files.writeString(folder.resolve("application.properties"), "spring.application.name=shop\n")
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("application.properties"))!!)!!
        val source = PropertySourceFactory.getInstance(project, file)!!.getPropertySources(file).single()
        SwingUtilities.invokeAndWait {
            val dialog = CloudConfigServerDialog(CloudConfigContext(ModuleManager.getInstance(project).modules.single(), source), CloudConfigServerModel()).apply { isModal = false; show() }
            val pane = (dialog.window as JDialog).contentPane
            val tree = pane.find(Tree::class.java).single()
            // Selecting the node shows its details page; single fails unless exactly one row has
            // this name.
            tree.setSelectionRow((0 until tree.rowCount).single { (tree.getPathForRow(it).lastPathComponent as MasterDetailsComponent.MyNode).displayName == "Server Configuration" })
            // Only showing buttons count, so radio buttons on details pages that are not on screen
            // are left out; the labels must read in this order.
            assertEquals(listOf("None", "Symmetric", "Asymmetric"), pane.find(JRadioButton::class.java).filter { it.isShowing }.map { it.text })
            dialog.close(DialogWrapper.CANCEL_EXIT_CODE)
        }
    }

    @Test
    fun `a Vault backend opens on its stored authentication method`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display")
        // Activating the vault profile and storing TOKEN gives the reader a Vault backend with a
        // stored method to load.
        Files.writeString(folder.resolve("application.properties"), "spring.profiles.active=vault\nspring.cloud.config.server.vault.authentication=TOKEN\n")
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("application.properties"))!!)!!
        val source = PropertySourceFactory.getInstance(project, file)!!.getPropertySources(file).single()
        val module = ModuleManager.getInstance(project).modules.single()
        SwingUtilities.invokeAndWait {
            // Unlike the other tests, this one reads the model from the file, so the dialog starts
            // with the backends the file configures.
            val model = project.service<CloudConfigServerModelReader>().readCloudConfigureModel(module, source)
            val dialog = CloudConfigServerDialog(CloudConfigContext(module, source), model).apply { isModal = false; show() }
            val pane = (dialog.window as JDialog).contentPane
            val tree = pane.find(Tree::class.java).single()
            tree.setSelectionRow((0 until tree.rowCount).single { (tree.getPathForRow(it).lastPathComponent as MasterDetailsComponent.MyNode).displayName == "Vault" })
            // The method box is found by its item type, not its label: it is the one showing box
            // that holds any AuthenticationMethod item.
            val method = pane.find(JComboBox::class.java).single { box -> box.isShowing && (0 until box.itemCount).any { box.getItemAt(it) is VaultCloudConfigModel.AuthenticationMethod } }
            // TOKEN from the file must be the selected item, not just one of the options.
            assertEquals(VaultCloudConfigModel.AuthenticationMethod.TOKEN, method.selectedItem)
            dialog.close(DialogWrapper.CANCEL_EXIT_CODE)
        }
    }
}
