package com.telsaria.ampsbb.welcome

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.util.Disposer
import com.telsaria.ampsbb.companyLicenseOffer.CompanyLicenseOfferScreenHelper
import com.telsaria.ampsbb.companyLicenseOffer.editor.CompanyLicenseOfferFile
import com.telsaria.ampsbb.welcome.editor.WelcomeScreenFile
import com.telsaria.ampsbb.whatsNew.WhatsNewScreenHelper
import com.telsaria.ampsbb.whatsNew.editor.WhatsNewFile
import com.telsaria.mcp.server.toolkitWelcome.ToolkitWelcomeScreenHelper
import com.telsaria.mcp.server.toolkitWelcome.ToolkitWelcomeState
import com.telsaria.mcp.server.toolkitWelcome.editor.ToolkitWelcomeFile
import com.telsaria.mcp.server.toolkitWelcome.editor.ToolkitWelcomeFileType
import example.ExampleHost
import org.cef.callback.CefQueryCallback
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.awt.Window
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JEditorPane
import javax.swing.JScrollPane
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class WelcomeScreensTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the screens' pages come from their templates with the resources they name, and open in an editor tab that shows them`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        val dir = project.guessProjectDir()
        val toolkit = ToolkitWelcomeScreenHelper(project)
        val welcome = WelcomeScreenHelper(project).createModel(WelcomeScreenFile(dir))!!
        // the plug-in's version; a folder with no build file gets no "configure the project"
        assertTrue("Amplicode ${host.plugin.version}" in welcome.html && "CONFIGURE_PROJECT" !in welcome.html, welcome.html)
        val pages = listOf(welcome, WhatsNewScreenHelper(project).createModel(WhatsNewFile(dir))!!,
            CompanyLicenseOfferScreenHelper(project).createModel(CompanyLicenseOfferFile(dir))!!, toolkit.createModel(ToolkitWelcomeFile(dir))!!)
        pages.forEach { assertTrue("<html>" in it.html, it.html) }
        val resources = pages.flatMap { it.localResources.values }
        assertEquals(emptyList(), resources.filter { javaClass.classLoader.getResource(it) == null })
        assertTrue("DONT_SHOW_AGAIN" in pages.last().html && "checked" !in pages.last().html, pages.last().html)

        // the page's "don't show again" box: the choice is kept and the next page shows it ticked
        pages.last().handleJsQuery("suggestionQuery", "DONT_SHOW_AGAIN", object : CefQueryCallback {
            override fun success(response: String?) {}
            override fun failure(errorCode: Int, errorMessage: String?) {}
        })
        assertTrue(ToolkitWelcomeState.getInstance().state.dontShowAgain)
        assertTrue("checked" in toolkit.createModel(ToolkitWelcomeFile(dir))!!.html)

        SwingUtilities.invokeAndWait { assertTrue(host.runAction(project, "com.telsaria.mcp.server.toolkitWelcome.ToolkitWelcomeScreenOpenAction")) }
        val page = FileEditorManager.getInstance(project).allEditors.single { ToolkitWelcomeFileType.isMyEditor(it) }
        val shown = ((page.component as JScrollPane).viewport.view as JEditorPane).document
        assertTrue("Amplicode AI Toolkit" in shown.getText(0, shown.length))
    }

    @Test
    fun `cancelling the toolkit install leaves the detected agents' settings as they were`(@TempDir folder: Path, @TempDir home: Path) {
        val oldHome = System.getProperty("user.home")
        System.setProperty("user.home", home.toString())
        try {
            val settings = Files.createDirectories(home.resolve(".gemini")).resolve("settings.json")
            Files.writeString(settings, "{}")
            val project = host.openProject(folder)
            val answered = CompletableFuture<Int>()
            ToolkitWelcomeScreenHelper(project).createModel(ToolkitWelcomeFile(project.guessProjectDir()))!!
                .handleJsQuery("suggestionQuery", "INSTALL_TOOLKIT", object : CefQueryCallback {
                    override fun success(response: String?) { answered.complete(0) }
                    override fun failure(errorCode: Int, errorMessage: String?) { answered.complete(errorCode) }
                })
            fun buttons(c: Container): List<JButton> = c.components.flatMap { (if (it is JButton) listOf(it) else emptyList()) + ((it as? Container)?.let(::buttons) ?: emptyList()) }
            var cancel: JButton? = null
            for (i in 0 until 100) {
                Thread.sleep(100)
                cancel = Window.getWindows().filterIsInstance<JDialog>().filter { it.isShowing }.flatMap(::buttons).firstOrNull { it.text == "Cancel" }
                if (cancel != null) break
            }
            SwingUtilities.invokeAndWait { cancel!!.doClick() }
            assertEquals(499, answered.get(10, TimeUnit.SECONDS))
            // configuring would be posted from a pooled thread to the EDT
            Thread.sleep(500)
            SwingUtilities.invokeAndWait {}
            assertEquals("{}", Files.readString(settings))
        } finally {
            System.setProperty("user.home", oldHome)
        }
    }
}
