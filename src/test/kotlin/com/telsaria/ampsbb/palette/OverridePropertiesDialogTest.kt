package com.telsaria.ampsbb.palette

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.find
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.SwingUtilities
import kotlin.test.assertTrue

class OverridePropertiesDialogTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `ticking do not show again and confirming keeps the choice`(@TempDir folder: Path) {
        val file = Files.createDirectories(folder.resolve("src/main/resources")).resolve("application.properties")
        Files.writeString(file, "server.port=8080\n")
        val project = host.openProject(folder)
        val source = PropertySource.create(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(file)!!)!!).first()
        SwingUtilities.invokeAndWait {
            val root = OverridePropertiesDialog(project, source).rootPane
            root.find(JCheckBox::class.java).single().isSelected = true
            root.find(JButton::class.java).first { it.text == "OK" }.doClick()
        }
        assertTrue(PropertiesComponent.getInstance().getBoolean(OverridePropertiesDialog.DO_NOT_SHOW_PROPERTY))
    }
}
