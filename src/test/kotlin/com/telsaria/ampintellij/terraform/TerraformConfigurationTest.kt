package com.telsaria.ampintellij.terraform

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampintellij.terraform.hcl.navigation.getReferences
import com.telsaria.ampintellij.terraform.hcl.psi.TFHclBlockPsi
import com.telsaria.ampintellij.terraform.model.TFConfigurationPsi
import com.telsaria.ampintellij.terraform.model.addVariable
import com.telsaria.ampintellij.terraform.model.hcl.TFHclIdentifier
import com.telsaria.ampintellij.terraform.model.hcl.TFHclString
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectHclElement
import com.telsaria.ampintellij.terraform.model.hcl.tfObject
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupportService
import com.telsaria.ampintellij.terraform.resources.addToModule
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.ok
import com.telsaria.ampjpb.onNextDialog
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assumptions.assumeFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.GraphicsEnvironment
import java.awt.image.BufferedImage
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class TerraformConfigurationTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a configuration's blocks and references are read from its tf file and a new variable is written as HCL`(@TempDir folder: Path) {
        folder.write("infra/main.tf", """
            provider "yandex" {
              zone = var.zone
            }
            variable "zone" {
              default = "ru-central1-a"
            }
            resource "yandex_vpc_network" "main" {}
            resource "yandex_vpc_subnet" "a" {
              name       = "subnet-${'$'}{var.zone}"
              network_id = yandex_vpc_network.main.id
              cidr       = ["10.1.0.0/24"]
            }
        """.trimIndent())
        val project = host.openProject(folder)
        val dir = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("infra"))!!)!!
        val config = TFConfigurationPsi.getInstance(dir)!!

        assertEquals(listOf("yandex"), config.providers.map { it.name })
        assertEquals(listOf("zone"), config.variables.map { it.name })
        assertEquals(listOf("yandex_vpc_network.main", "yandex_vpc_subnet.a"), config.resources.map { it.ref })
        val subnet = config.resources[1].block as TFHclBlockPsi
        assertEquals(listOf("yandex_vpc_network.main.id", "var.zone"), subnet.getReferences().map { it.asText() })

        WriteCommandAction.runWriteCommandAction(project) { config.addVariable("folder", TFHclIdentifier.of("string"), false) }
        assertEquals("variable \"folder\" {\n  type = string\n}\n\n", Files.readString(folder.resolve("infra/variables.tf")))
        assertEquals(listOf("zone", "folder"), config.variables.map { it.name })
    }

    @Test
    fun `a folder asked about before it held a tf file is a configuration once one is added`(@TempDir folder: Path) {
        Files.createDirectories(folder.resolve("infra"))
        val project = host.openProject(folder)
        val infra = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("infra"))!!
        val dir = PsiManager.getInstance(project).findDirectory(infra)!!
        assertEquals(null, TFConfigurationPsi.getInstance(dir))

        WriteCommandAction.runWriteCommandAction(project) { infra.createChildData(this, "main.tf") }
        assertTrue(TFConfigurationPsi.getInstance(dir) != null)
    }

    @Test
    fun `a provider's Windows key file path is written as a valid HCL string`(@TempDir folder: Path) {
        folder.write("infra/main.tf", "terraform {}\n")
        val project = host.openProject(folder)
        val dir = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("infra"))!!)!!
        WriteCommandAction.runWriteCommandAction(project) {
            TFConfigurationPsi.getInstance(dir)!!.configurationFiles.single().addProvider("yandex") {
                "service_account_key_file".to("C:\\keys\\sa.json")
            }
            FileDocumentManager.getInstance().saveAllDocuments()
        }
        val text = Files.readString(folder.resolve("infra/main.tf"))
        assertTrue("service_account_key_file = \"C:\\\\keys\\\\sa.json\"" in text, text)
    }

    @Test
    fun `a Storage Bucket of the default 50 GB writes its size in bytes in full`(@TempDir folder: Path) {
        folder.write("infra/main.tf", "provider \"yandex\" {\n  zone = \"ru-central1-a\"\n}")
        val project = host.openProject(folder)
        val dir = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("infra"))!!)!!
        val bucket = TerraformResourceSupportService.getInstance().findSupportedResources("yandex").single { it.displayName == "Storage Bucket" }
        val done = onNextDialog { it.ok() }
        SwingUtilities.invokeAndWait {
            bucket.addToModule(project, TFConfigurationPsi.getInstance(dir)!!)
            FileDocumentManager.getInstance().saveAllDocuments()
        }
        done.await(10, TimeUnit.SECONDS)
        val text = Files.readString(folder.resolve("infra/bucket.tf"))
        assertTrue("  max_size = 53687091200\n" in text, text)
    }

    @Test
    fun `the Docker Compose VM dialog wraps its comments at 70 characters and shows its Network group whole`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "dialogs show only with a display")
        folder.write("infra/main.tf", "provider \"yandex\" {\n  zone = \"ru-central1-a\"\n}")
        val project = host.openProject(folder)
        val dir = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("infra"))!!)!!
        val vm = TerraformResourceSupportService.getInstance().findSupportedResources("yandex").single { it.displayName == "Docker Compose VM" }
        var network = -1 to 0
        var comment = 0 to 0
        val done = onNextDialog { dialog ->
            // the dialog asks for 500 px; its service account comment (104 characters) wraps at 70
            val panel = dialog.contentPane.find(DialogPanel::class.java).first()
            // painted, as on the screen, and laid out again: a text's height may follow the width it got
            dialog.paint(BufferedImage(dialog.width, dialog.height, BufferedImage.TYPE_INT_RGB).graphics)
            dialog.validate()
            val label = panel.find(JLabel::class.java).single { it.text == "Network" }
            network = SwingUtilities.convertPoint(label, 0, label.height, panel).y to panel.height
            val sa = panel.find(JEditorPane::class.java).single { "images.puller" in it.text }
            comment = sa.height to sa.getFontMetrics(sa.font).height
        }
        SwingUtilities.invokeAndWait { vm.addToModule(project, TFConfigurationPsi.getInstance(dir)!!) }
        done.await(10, TimeUnit.SECONDS)
        assertTrue(network.first in 0..network.second, "Network ends at ${network.first}, the panel at ${network.second}")
        assertTrue(comment.first in 2 * comment.second until 3 * comment.second, "comment ${comment.first} high, a line ${comment.second}")
    }

    @Test
    fun `setting an object attribute written with a quoted key replaces it`() {
        val obj = tfObject { add(TFObjectHclElement.of(TFHclString.of("source"), TFHclString.of("old"))) }
        obj.setAttribute("source", TFHclString.of("new"))
        assertEquals(1, obj.elements.size)
        assertEquals("new", (obj.getAttribute("source") as TFHclString).value)
    }
}
