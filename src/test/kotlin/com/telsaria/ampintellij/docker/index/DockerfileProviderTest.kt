/*
 * Checks two readings of Dockerfiles: whether BuildKit is needed, and which variables the ENV
 * instructions set. The main Dockerfile uses RUN --mount across a backslash continuation with a
 * comment line inside, and two ENV forms. The second file has --mount only as an argument of a
 * command, which must not count. Both checks read VFS and module data, so they run inside one read
 * action.
 */
package com.telsaria.ampintellij.docker.index

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.telsaria.ampsbb.docker.DockerEnvironmentUtil
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class DockerfileProviderTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `RUN --mount asks for BuildKit and the ENV lines give the module's Dockerfile variables`(@TempDir folder: Path) {
        // The ENV lines cover the key=value form continued over two lines with a quoted value, and
        // the key-then-value form, where the rest of the line is a single value.
        Files.writeString(folder.resolve("Dockerfile"), "FROM maven\nRUN --mount=type=cache,target=/root/.m2 \\\n    # cached\n" +
                "    mvn package\nENV A=1 \\\n    B=\"two words\"\nENV JAVA_OPTS -Xmx512m -Dx=y\n")
        Files.writeString(Files.createDirectories(folder.resolve("web")).resolve("web.Dockerfile"), "FROM nginx\nRUN apt-get update --mount\n")
        val project = host.openProject(folder)
        fun file(name: String) = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!
        ReadAction.run<RuntimeException> {
            assertTrue(DockerfileProvider.isBuildKitRequired(file("Dockerfile"), project))
            // Here --mount belongs to apt-get rather than to RUN itself, so BuildKit is not
            // required.
            assertFalse(DockerfileProvider.isBuildKitRequired(file("web/web.Dockerfile"), project))
            // The quotes are stripped from "two words", and the value of JAVA_OPTS keeps its inner
            // space and = sign.
            assertEquals(mapOf("A" to "1", "B" to "two words", "JAVA_OPTS" to "-Xmx512m -Dx=y"),
                DockerEnvironmentUtil.getDockerfileEnvironmentVariables(ModuleManager.getInstance(project).modules.single()))
        }
    }
}
