package com.telsaria.ampintellij.docker.compose

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeSuggestionService
import example.ExampleHost
import org.jetbrains.yaml.psi.YAMLFile
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.jar.JarOutputStream
import kotlin.test.assertEquals

/** A library of the project suggests its service for a compose file that has none. */
class ComposeSuggestionsTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() {
        Disposer.dispose(host)
        System.clearProperty("maven.repo.local")
    }

    @Test
    fun `a Kafka client library suggests a Kafka service`(@TempDir repository: Path, @TempDir folder: Path) {
        System.setProperty("maven.repo.local", repository.toString())
        val dir = Files.createDirectories(repository.resolve("org/springframework/kafka/spring-kafka/3.2.0"))
        Files.writeString(dir.resolve("spring-kafka-3.2.0.pom"), "<project><modelVersion>4.0.0</modelVersion><groupId>org.springframework.kafka</groupId>" +
            "<artifactId>spring-kafka</artifactId><version>3.2.0</version></project>")
        JarOutputStream(Files.newOutputStream(dir.resolve("spring-kafka-3.2.0.jar"))).close()
        Files.writeString(folder.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>shop</artifactId>" +
            "<version>1</version><dependencies><dependency><groupId>org.springframework.kafka</groupId><artifactId>spring-kafka</artifactId>" +
            "<version>3.2.0</version></dependency></dependencies></project>")
        Files.writeString(folder.resolve("compose.yaml"), "services:\n  redis:\n    image: redis:7.2\n")
        val project = host.openProject(folder)

        val suggested = runReadAction {
            val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("compose.yaml"))!!
            ComposeSuggestionService.getInstance(project).suggestForFile(PsiManager.getInstance(project).findFile(file) as YAMLFile)
        }
        assertEquals(listOf("kafka"), suggested.map { it.imageSupport.key })
    }
}
