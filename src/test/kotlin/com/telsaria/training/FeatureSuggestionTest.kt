/*
 * Drives the feature suggester that hints at creating a DTO. It opens a project with a Spring Boot
 * annotation stub and a class named OrderDto, and opens that class in an editor. It builds the
 * ChildAddedAction for the class and asks the suggester found by its id. The first call must give
 * a CustomSuggestion whose activation shows a window with the hint text and a one-pixel-wide icon.
 * A second call with the same action must give NoSuggestion.
 */
package com.telsaria.training

import com.intellij.idea.IdeaLogger
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiManager
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import training.featuresSuggester.CustomSuggestion
import training.featuresSuggester.NoSuggestion
import training.featuresSuggester.actions.ChildAddedAction
import training.featuresSuggester.suggesters.AbstractFeatureSuggester
import java.awt.Container
import java.awt.Window
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JLabel
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

class FeatureSuggestionTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    /**
     * Walks a Swing component tree depth first and collects every JLabel, including labels nested
     * inside other containers.
     */
    private fun labels(c: Container): List<JLabel> = c.components.flatMap { listOfNotNull(it as? JLabel) + ((it as? Container)?.let(::labels) ?: emptyList()) }

    @Test
    fun `a new class named like a DTO gets the DTO hint with its promo once`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        val java = folder.resolve("src/main/java")
        Files.createDirectories(java.resolve("org/springframework/boot/autoconfigure"))
        Files.writeString(java.resolve("org/springframework/boot/autoconfigure/SpringBootApplication.java"),
            "package org.springframework.boot.autoconfigure;\npublic @interface SpringBootApplication {}\n")
        val source = Files.createDirectories(java.resolve("com/example")).resolve("OrderDto.java")
        Files.writeString(source, "package com.example;\n\npublic class OrderDto {\n}\n")
        val project = host.openProject(folder)
        val file = LocalFileSystem.getInstance().findFileByNioFile(source)!!
        // Opened on the event thread with focus, so the new class is in an active editor when the
        // suggester runs.
        SwingUtilities.invokeAndWait { FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file), true) }
        // PSI is read under a read action; the action is built around the file and its only
        // top-level class, and single fails if there is not exactly one.
        val added = ReadAction.compute<ChildAddedAction, RuntimeException> {
            val psiFile = PsiManager.getInstance(project).findFile(file)!!
            ChildAddedAction(psiFile, psiFile.children.filterIsInstance<PsiClass>().single(), psiFile)
        }
        IdeaLogger.ourLastActionId = "NewClass" // the class came from New > Class
        val suggester = AbstractFeatureSuggester.EP_NAME.extensionList.single { it.id == "Amplicode create dto" }

        val suggestion = assertIs<CustomSuggestion>(suggester.getSuggestion(added))
        // Activation runs on the event thread; the empty invokeAndWait after it lets events it
        // queued, such as showing the balloon, run before the windows are searched.
        SwingUtilities.invokeAndWait { suggestion.activate() }
        SwingUtilities.invokeAndWait {}
        val balloon = Window.getWindows().filter { it.isShowing }.flatMap { labels(it) }
        // On failure the message lists the texts of all labels found.
        assertTrue(balloon.any { it.text == "Create a DTO" } && balloon.any { it.icon?.iconWidth == 1 }, balloon.map { it.text }.toString())
        // shown once, it waits its interval
        assertEquals(NoSuggestion, suggester.getSuggestion(added))
    }
}
