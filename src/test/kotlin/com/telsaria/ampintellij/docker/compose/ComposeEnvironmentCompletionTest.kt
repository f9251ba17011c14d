/*
 * Reproduces by hand the IDE's completion request inside a compose file. The project holds a
 * Spring Boot application whose application.properties reads SPRING_ and SERVER_ variables through
 * placeholders. Completion is asked for an environment key that sits in YAML left unparsable by an
 * unclosed list. The test builds the same inputs the IDE would, a PSI copy with the dummy
 * identifier, the original file and an editor at the caret, and compares the lookup strings
 * offered.
 */
package com.telsaria.ampintellij.docker.compose

import com.intellij.codeInsight.completion.CompletionInitializationContext
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionService
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.PsiFileImpl
import com.telsaria.ampjpb.write
import example.ExampleHost
import org.jetbrains.yaml.YAMLLanguage
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

class ComposeEnvironmentCompletionTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `an unfinished key under environment is completed from the application's properties despite a syntax error`(@TempDir folder: Path) {
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>shop</artifactId><version>1</version></project>")
        // A stub of the SpringBootApplication annotation in the sources lets the application class
        // carry it without any Spring library.
        folder.write("src/main/java/org/springframework/boot/autoconfigure/SpringBootApplication.java",
            "package org.springframework.boot.autoconfigure; public @interface SpringBootApplication { }")
        folder.write("src/main/java/shop/ShopApplication.java",
            "package shop; import org.springframework.boot.autoconfigure.SpringBootApplication; @SpringBootApplication public class ShopApplication { }")
        // In a Kotlin raw string ${'$'} writes a literal $, so the file holds ${NAME:default}
        // placeholders. The leading spaces on each line are ignored by the properties format.
        folder.write("src/main/resources/application.properties", """
            spring.datasource.url=${'$'}{SPRING_DATASOURCE_URL:jdbc:postgresql://localhost/shop}
            spring.datasource.username=${'$'}{SPRING_DATASOURCE_USERNAME:shop}
            server.port=${'$'}{SERVER_PORT:8080}
        """)
        // The unclosed [5432 flow sequence is the syntax error, and SPRING_ is the unfinished key
        // whose end is the caret.
        val compose = """
            services:
              db:
                image: postgres:16
                ports: [5432
              app:
                build: .
                environment:
                  SERVER_PORT: 8081
                  SPRING_
        """.trimIndent() + "\n"
        folder.write("compose.yaml", compose)
        val project = host.openProject(folder)

        // as the IDE asks for completion: a copy of the file with the dummy identifier at the caret
        val caret = compose.indexOf("SPRING_") + "SPRING_".length
        val original = runReadAction {
            PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("compose.yaml"))!!)!!
        }
        // The copy is built from the text with the dummy identifier spliced in at the caret, then
        // linked to the on-disk file as its original.
        val copy = runReadAction {
            PsiFileFactory.getInstance(project).createFileFromText("compose.yaml", YAMLLanguage.INSTANCE,
                compose.substring(0, caret) + CompletionInitializationContext.DUMMY_IDENTIFIER + compose.substring(caret))
        }
        (copy as PsiFileImpl).setOriginalFile(original)
        val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(compose), project)
        editor.caretModel.moveToOffset(caret)
        val items = runReadAction {
            // The position is the element at the caret offset in the copy, where the dummy
            // identifier starts; invocation count 1 is a single basic completion.
            val parameters = CompletionParameters(copy.findElementAt(caret)!!, original, CompletionType.BASIC, caret, 1, editor)
            CompletionService.complete(parameters, "SPRING_").map { it.lookupString }
        }
        // SERVER_PORT does not begin with the typed prefix, so exactly the two datasource
        // variables are expected, in this order.
        assertEquals(listOf("SPRING_DATASOURCE_URL", "SPRING_DATASOURCE_USERNAME"), items)
    }
}
