/*
 * Checks that the new-topic live template, started inside a @Configuration class, inserts a
 * NewTopic bean method. The test writes a Configuration annotation stub and an empty config class,
 * then opens the project. On the event thread it opens an editor at the class name, finds the
 * class at the caret, moves the caret into the class body and starts the language's template
 * inside a write command. Documents are saved before the file is read back, because the assertions
 * check the file on disk and not the editor.
 */
package com.telsaria.ampsbb.kafka

import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.kafka.util.getConfigurationClassAtCaret
import com.telsaria.ampsbb.kafka.util.moveCaretIntoClassBody
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.test.assertTrue

class KafkaNewTopicTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the new topic template puts a NewTopic bean into the configuration class at the caret`(@TempDir folder: Path) {
        folder.write("src/main/java/org/springframework/context/annotation/Configuration.java",
            "package org.springframework.context.annotation;\npublic @interface Configuration {}")
        val config = folder.write("src/main/java/com/example/KafkaConfig.java", """
            package com.example;
            @org.springframework.context.annotation.Configuration
            public class KafkaConfig {
            }
        """)
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(config)!!)!!
        // NewTopicHandler's steps, as its licence check would let them run (the check stays in force)
        SwingUtilities.invokeAndWait {
            // The offset of "KafkaConfig" places the caret on the class name, which is where
            // getConfigurationClassAtCaret looks for the class.
            val editor = FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file.virtualFile, file.text.indexOf("KafkaConfig")), true)!!
            WriteCommandAction.runWriteCommandAction(project) {
                val psiClass = getConfigurationClassAtCaret(editor)!!
                // Fails if the caret cannot be moved into the class body; the template would
                // otherwise start outside the class.
                assertTrue(editor.moveCaretIntoClassBody(psiClass))
                TemplateManager.getInstance(project).startTemplate(editor, KafkaLanguageFacade.forLanguage(file.language)!!.newTopicTemplate)
            }
            FileDocumentManager.getInstance().saveAllDocuments()
        }
        val text = Files.readString(config)
        // The optional qualifier groups accept Bean and NewTopic written either fully qualified or
        // short. \s* and \s+ accept whatever whitespace separates the class brace, the annotation
        // and the method. Passing text as the message shows the whole file when the assertion
        // fails.
        assertTrue(Regex("""public class KafkaConfig \{\s*@(\S+\.)?Bean\s+public (\S+\.)?NewTopic newTopic\(\) \{""").containsMatchIn(text), text)
        assertTrue("TopicBuilder.name(\"topic\")" in text, text)
    }
}
