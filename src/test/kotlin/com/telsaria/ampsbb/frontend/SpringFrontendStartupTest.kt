/*
 * Opens a Maven project that holds two npm folders and checks the module's excluded folders. Only
 * admin, whose own package.json depends on react-admin, gets its node_modules excluded. The
 * excluded URLs of all content entries are compared as one list, so any extra exclusion also
 * fails.
 */
package com.telsaria.ampsbb.frontend

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VfsUtilCore
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertEquals

class SpringFrontendStartupTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `on opening, node_modules of a react-admin frontend is excluded, that of another npm project is not`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        for ((dir, dependency) in listOf("admin" to "react-admin", "site" to "react")) {
            Files.createDirectories(folder.resolve("$dir/node_modules/$dependency"))
            Files.writeString(folder.resolve("$dir/package.json"), """{"name":"$dir","dependencies":{"$dependency":"^5.0.0"}}""")
            // Both nested package.json files name react-admin. Only the top-level package.json of
            // each folder may decide, so site must stay included.
            Files.writeString(folder.resolve("$dir/node_modules/$dependency/package.json"), """{"dependencies":{"react-admin":"5"}}""")
        }
        val project = host.openProject(folder)
        // An empty invokeAndWait waits until the work queued on the event thread while opening has
        // run.
        SwingUtilities.invokeAndWait {}

        val module = ModuleManager.getInstance(project).modules.single()
        val excluded = ModuleRootManager.getInstance(module).contentEntries.flatMap { it.excludeFolderUrls }
        // Backslashes are replaced so that a Windows path gives the same URL form.
        assertEquals(listOf(VfsUtilCore.pathToUrl(folder.resolve("admin/node_modules").toString().replace('\\', '/'))), excluded)
    }
}
