/*
 * Checks that the Add exception handler action, run from the Endpoints node of the Spring tree,
 * acts on the tree's context even while build.gradle is the selected editor. The test writes a
 * Gradle project with the annotation sources it needs and an ApiErrors class, then registers a
 * dialog handler before anything runs. On the event thread it opens build.gradle, selects the
 * Endpoints section and invokes the action with the tree's data context. The handler method is
 * expected in ApiErrors.java.
 */
package com.telsaria.ampsbb.structure

import com.intellij.ide.DataManager
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.EditorTextField
import com.intellij.util.ui.tree.TreeUtil
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.ok
import com.telsaria.ampjpb.onNextDialog
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJakartaPersistence
import com.telsaria.ampsbb.structure.controller.EndpointsSection
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import javax.swing.tree.TreePath
import kotlin.test.assertTrue

/** An action from the Explorer's tree acts on the tree's node, not on the file of the selected editor. */
class ExplorerActionContextTest {
    private val host = ExampleHost()
    /**
     * These settings are shared by the whole application, so tearDown sets grouping by modules
     * back to true to leave other tests unaffected.
     */
    private val settings = SpringTreeSettingsManager.instance.state as SpringTreeSettingsManager.State

    @AfterEach
    fun tearDown() {
        settings.enableGroupByModules = true
        Disposer.dispose(host)
    }

    @Test
    fun `Add exception handler from the Endpoints node of a Gradle project writes the handler with build gradle selected`(@TempDir folder: Path) {
        folder.write("settings.gradle", "rootProject.name = 'shop'")
        folder.write("build.gradle", "plugins { id 'java' }")
        // sources standing for the libraries, in the main source set's module, not the root project's
        folder.writeJakartaPersistence()
        folder.write("src/main/java/org/springframework/boot/autoconfigure/SpringBootApplication.java",
            "package org.springframework.boot.autoconfigure;\npublic @interface SpringBootApplication {}")
        folder.write("src/main/java/com/example/shop/ApiErrors.java", "package com.example.shop;\npublic class ApiErrors {\n}")
        // With grouping by modules off, the selection below looks for the Endpoints section among
        // the direct children of the tree root.
        settings.enableGroupByModules = false
        val project = host.openProject(folder)
        // Because ApiErrors is preset as the advice class, the handler is expected in
        // ApiErrors.java.
        PropertiesComponent.getInstance(project).setValue("ControllerAdviceClass", "com.example.shop.ApiErrors") // chosen before
        // The dialog handler is registered before the action runs, so it is in place when the
        // dialog opens; it types the exception class into the first EditorTextField and confirms.
        val done = onNextDialog { dialog ->
            dialog.contentPane.find(EditorTextField::class.java).first().text = "java.lang.IllegalArgumentException"
            dialog.ok()
        }
        SwingUtilities.invokeAndWait {
            // The tool windows, and with them the tree read below, are created here, so this call
            // comes first.
            host.createToolWindows(project)
            // Opening build.gradle with focus makes it the selected editor, which is the context
            // the action must not use.
            FileEditorManager.getInstance(project).openFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("build.gradle"))!!, true)
            val tree = PluginToolWindowManager.getInstance(project).projectViewPane!!.tree
            val root = tree.model.root
            // Only the root's direct children are searched for a user object of type
            // EndpointsSection, and first throws if none has one.
            tree.selectionPath = (0 until tree.model.getChildCount(root)).map { TreePath(arrayOf(root, tree.model.getChild(root, it))) }
                .first { TreeUtil.getUserObject(it.lastPathComponent) is EndpointsSection }
            val action = ActionManager.getInstance().getAction("com.telsaria.ampsbb.action.AddExceptionHandlerAction")
            // The event's data context comes from the tree and its place is SpringStructurePopup,
            // as for a popup opened in the tree.
            action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "SpringStructurePopup", DataManager.getInstance().getDataContext(tree)))
        }
        // The wait allows up to 10 seconds and its result is not checked, so a timeout shows up
        // only as a failed assertion below.
        done.await(10, TimeUnit.SECONDS)

        val handler = Files.readString(folder.resolve("src/main/java/com/example/shop/ApiErrors.java"))
        // The handler method is named after the exception's simple name and takes that exception
        // as its parameter.
        assertTrue("handleIllegalArgumentException(IllegalArgumentException" in handler, handler)
    }
}
