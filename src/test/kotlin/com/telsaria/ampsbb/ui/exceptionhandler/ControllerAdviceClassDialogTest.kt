/*
 * Checks that the dialog for a new exception-handling class proposes the package of the
 * application class below the directory it is opened on. The test writes one Java class under
 * src/main/java/com/example/shop, opens the folder as a project and resolves the source root as a
 * PSI directory. It then builds the dialog on that root and reads its package name.
 */
package com.telsaria.ampsbb.ui.exceptionhandler

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals

class ControllerAdviceClassDialogTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `opened on the source root, as from the structure tree's Endpoints node, the new advice class goes to the base package`(@TempDir folder: Path) {
        val java = folder.resolve("src/main/java")
        Files.writeString(Files.createDirectories(java.resolve("com/example/shop")).resolve("ShopApplication.java"),
            "package com.example.shop;\npublic class ShopApplication {}\n")
        val project = host.openProject(folder)
        // The source root itself is the target, not the package folder, so the dialog must find
        // the base package by looking below it.
        val root = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(java)!!)!!
        var packageName: String? = null
        // The dialog is a Swing component, so it is built, read and disposed on the event thread.
        // invokeAndWait blocks until that is done, so packageName is set before the assertion.
        SwingUtilities.invokeAndWait {
            val dialog = AddExceptionHandlerDialog.CreateExceptionHandlingClassDialog(project, root)
            packageName = dialog.packageName
            Disposer.dispose(dialog.disposable)
        }
        assertEquals("com.example.shop", packageName)
    }
}
