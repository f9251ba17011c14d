/*
 * Drives the cloud resource wizards of the Terraform support from start to finish. Each test
 * writes a provider block into an infra folder and opens the project on an ExampleHost. It then
 * starts the resource's add action on the EDT while a timer-driven dialog handler fills the wizard
 * and clicks through it. Errors thrown inside the handler are captured and rethrown on the test
 * thread after the latch is awaited, so a failed check in a fill block fails the test. The text of
 * every file in the folder is then searched for the generated attributes.
 */
package com.telsaria.ampintellij.yc

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.ui.SimpleColoredComponent
import com.telsaria.ampintellij.terraform.model.TFConfigurationPsi
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupportService
import com.telsaria.ampintellij.terraform.resources.addToModule
import com.telsaria.ampintellij.yc.configs.YCResourcePreset
import com.telsaria.ampintellij.yc.utils.YCPostgresPreset
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.ok
import com.telsaria.ampjpb.onNextDialog
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JSpinner
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class YCClusterWizardsTest {
    /**
     * JUnit 5 builds a new class instance for each test method, so every test gets its own host,
     * which tearDown disposes.
     */
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    /** Adds the resource [displayName] through its wizard, [fill] run on the wizard as it opens; the infra folder's .tf text after. */
    private fun addThroughWizard(folder: Path, displayName: String, fill: (JDialog) -> Unit): String {
        // The provider block is needed because findSupportedResources is asked for the "yandex"
        // provider's resources in this folder's configuration.
        folder.write("infra/main.tf", "provider \"yandex\" {\n  zone = \"ru-central1-a\"\n}")
        val project = host.openProject(folder)
        val dir = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("infra"))!!)!!
        // single throws unless exactly one supported resource carries this display name.
        val support = TerraformResourceSupportService.getInstance().findSupportedResources("yandex").single { it.displayName == displayName }
        // Set on the EDT by the handler and read only after await returns; the latch's countDown
        // and await order the write before the read.
        var failure: Throwable? = null
        // Armed before invokeAndWait because addToModule opens the modal wizard inside it; the
        // handler's window snapshot is taken now, so the wizard counts as new.
        val done = onNextDialog { wizard ->
            runCatching {
                fill(wizard)
                // Presses whichever showing Next > or Finish button exists until the wizard
                // closes; first throws if neither is showing, and runCatching records that.
                while (wizard.isShowing) wizard.contentPane.find(JButton::class.java).first { it.isShowing && it.text in setOf("Next >", "Finish") }.doClick()
            }.onFailure { failure = it }
        }
        // saveAllDocuments flushes the generated PSI text to disk so Files.readString below sees
        // it.
        SwingUtilities.invokeAndWait {
            support.addToModule(project, TFConfigurationPsi.getInstance(dir)!!)
            FileDocumentManager.getInstance().saveAllDocuments()
        }
        // Fails with the wizard's name if no new dialog appeared within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS), "the $displayName wizard opens")
        failure?.let { throw it }
        // Files are sorted by path for a stable order and joined with newlines, so an asserted
        // snippet may come from any file in the folder.
        return Files.list(folder.resolve("infra")).sorted().map { Files.readString(it) }.toList().joinToString("\n")
    }

    /** The control of the row labelled [label] on the step shown, turning to the next step until it shows. */
    private fun JDialog.control(label: String): Component {
        // Presses Next > until a showing label with exactly this text appears; the button is
        // matched without an isShowing check, and first throws if the label never shows and no
        // Next > button remains.
        while (contentPane.find(JLabel::class.java).none { it.isShowing && it.text == label }) contentPane.find(JButton::class.java).first { it.text == "Next >" }.doClick()
        // find lists components depth-first in container order, so the order here follows the
        // layout's child order.
        val all = contentPane.find(Component::class.java).filter { it.isShowing }
        // Takes the first combo box or spinner after the label in that order as the label's
        // control, so rows must place their control after their label.
        return all.drop(all.indexOfFirst { it is JLabel && it.text == label } + 1).first { it is JComboBox<*> || it is JSpinner }
    }

    @Test
    fun `the PostgreSQL Cluster wizard offers the bundled host classes and writes the one picked, with the host it starts with`(@TempDir folder: Path) {
        val text = addThroughWizard(folder, "PostgreSQL Cluster") { wizard ->
            val presets = wizard.control("Resource Preset:") as JComboBox<*>
            // Picks the preset by id among all items; single throws if no item, or more than one,
            // has id s2.micro.
            presets.selectedItem = (0 until presets.itemCount).map { presets.getItemAt(it) as YCPostgresPreset }.single { it.id == "s2.micro" }
        }
        // The indentation is part of the expectation: resource_preset_id sits six spaces deep in a
        // nested block, and the host block sits at two spaces with name host-1.
        assertTrue("      resource_preset_id = \"s2.micro\"\n" in text && "  host {\n    name = \"host-1\"\n" in text, text)
    }

    @Test
    fun `the Kafka Cluster wizard shows presets with their cores and memory and writes the disk size set in the disk type's range`(@TempDir folder: Path) {
        // The config path points at an empty temp folder and the network is refused, so the
        // wizard's Kafka settings come from the bundled config.
        val text = offline(folder.resolve("config")) {
            addThroughWizard(folder, "Kafka Cluster") { wizard ->
                val preset = wizard.control("Resource Preset:") as JComboBox<YCResourcePreset>
                // Renders the selected preset the way a combo box draws its closed value (a fresh
                // list, index -1, not selected, no focus), then reads the text the renderer built.
                val shown = preset.renderer.getListCellRendererComponent(JList(), preset.selectedItem as YCResourcePreset, -1, false, false)
                assertEquals("s3-c2-m8  2 vCPU, 8 Gb RAM", (shown as SimpleColoredComponent).getCharSequence(false).toString())
                val size = wizard.control("Disk size (GB):") as JSpinner
                // The spinner's upper bound comes from the selected disk type's range, here 4096.
                assertEquals(4096, (size.model as javax.swing.SpinnerNumberModel).maximum)
                // 64 lies inside that range, so the written disk_size must be exactly 64.
                size.value = 64
            }
        }
        assertTrue("        disk_size = 64\n" in text, text)
    }

    @Test
    fun `the Service Account data source dialog writes a data block`(@TempDir folder: Path) {
        folder.write("infra/main.tf", "provider \"yandex\" {\n  zone = \"ru-central1-a\"\n}")
        val project = host.openProject(folder)
        val dir = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("infra"))!!)!!
        val support = TerraformResourceSupportService.getInstance().findSupportedResources("yandex").single { it.displayName == "Service Account (data)" }
        var failure: Throwable? = null
        val done = onNextDialog { dialog ->
            runCatching {
                // The first showing text field takes the name of the existing account; ok then
                // clicks the OK button.
                dialog.contentPane.find(javax.swing.JTextField::class.java).first { it.isShowing }.text = "existing"
                dialog.ok()
            }.onFailure { failure = it }
        }
        SwingUtilities.invokeAndWait {
            support.addToModule(project, TFConfigurationPsi.getInstance(dir)!!)
            FileDocumentManager.getInstance().saveAllDocuments()
        }
        assertTrue(done.await(10, TimeUnit.SECONDS), "the Service Account (data) dialog opens")
        failure?.let { throw it }
        val text = Files.list(folder.resolve("infra")).sorted().map { Files.readString(it) }.toList().joinToString("\n")
        // The dialog must produce only a data block for the service account, never a resource
        // block.
        assertTrue("data \"yandex_iam_service_account\"" in text && "resource \"yandex_iam_service_account\"" !in text, text)
    }
}
