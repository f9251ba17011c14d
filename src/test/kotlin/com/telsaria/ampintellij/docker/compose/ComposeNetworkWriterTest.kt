package com.telsaria.ampintellij.docker.compose

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceHealthcheckUseShellItem
import com.telsaria.ampintellij.docker.compose.inspector.item.containers.PgAdminInspectorItemsProvider
import com.telsaria.ampintellij.docker.compose.inspector.item.containers.PgAdminServerPasswordPropertyItem
import com.telsaria.ampintellij.docker.compose.inspector.item.containers.PgAdminServerPropertyItem
import com.telsaria.ampintellij.docker.compose.inspector.item.containers.ServerObjectPsiModel
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.telsaria.ampintellij.docker.compose.model.ComposeNetworkModel
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.psi.writer.network.ComposeNetworkWriter
import example.ExampleHost
import org.jetbrains.yaml.psi.YAMLFile
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals

class ComposeNetworkWriterTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `networks go right after the services of a compose file, an external one under its own name`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("docker-compose.yml"), "services:\n  db:\n    image: postgres\nconfigs:\n  app: {}\n")
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project)
            .findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("docker-compose.yml"))!!) as YAMLFile
        val writer = ComposeNetworkWriter.getInstance(project)
        WriteCommandAction.runWriteCommandAction(project) {
            writer.addNetwork(file, "backend", ComposeNetworkModel.Mutable(driver = "bridge", internal = true))
            writer.addNetwork(file, "shared", ComposeNetworkModel.Mutable(external = true, externalName = "corp-net"))
        }
        assertEquals(
            "services:\n  db:\n    image: postgres\n" +
                "networks:\n  backend:\n    driver: bridge\n    internal: true\n" +
                "  shared:\n    external:\n      name: corp-net\n" +
                "configs:\n  app: {}\n",
            file.text.trimEnd() + "\n"
        )
    }

    @Test
    fun `run using shell turns a healthcheck test between exec and shell form keeping every argument`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("docker-compose.yml"),
            "services:\n  db:\n    image: postgres\n    healthcheck:\n      test: [\"CMD\", \"pg_isready\", \"&&\", \"echo\", \"ok\"]\n" +
                "  web:\n    image: nginx\n    healthcheck:\n      test: [\"CMD-SHELL\", \"curl -f http://localhost\"]\n")
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project)
            .findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("docker-compose.yml"))!!) as YAMLFile
        val setValue = com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem::class.java
            .getDeclaredMethod("setValue_", Any::class.java).apply { isAccessible = true }
        for ((name, shell) in listOf("db" to true, "web" to false)) {
            val psi = runReadAction { file.asComposeFile().findServicePsi(name)!! }
            setValue.invoke(ComposeServiceHealthcheckUseShellItem(ComposeServiceInspectorModel(project, name, psi)), shell)
        }
        val tests = runReadAction { listOf("db", "web").map { file.asComposeFile().findServicePsi(it)!!.healthCheck?.testList } }
        assertEquals(listOf(listOf("CMD-SHELL", "pg_isready && echo ok"), listOf("CMD", "curl", "-f", "http://localhost")), tests)
    }

    @Test
    fun `a service's block-style healthcheck test, an environment value with '=' and an anonymous volume read whole`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("docker-compose.yml"),
            "services:\n  app:\n    image: app\n" +
                "    environment:\n      - JAVA_OPTS=-Dfile.encoding=UTF-8\n" +
                "    volumes:\n      - /var/lib/data\n" +
                "    healthcheck:\n      test:\n        - \"CMD\"\n        - \"curl\"\n        - \"-f\"\n")
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project)
            .findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("docker-compose.yml"))!!) as YAMLFile
        val service = runReadAction {
            file.asComposeFile().findServicePsi("app")!!
        }
        assertEquals(mapOf("JAVA_OPTS" to "-Dfile.encoding=UTF-8"), service.envs)
        assertEquals(listOf<String?>(null, "/var/lib/data"), service.volumes.flatMap { listOf(it.source, it.target) })
        assertEquals(listOf("CMD", "curl", "-f"), service.healthCheck?.testList)
    }

    @Test
    fun `a pgAdmin server with no pass file shows and keeps its password from the mounted default pgpass`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("docker-compose.yml"), "services:\n  pgadmin:\n    image: dpage/pgadmin4\n    volumes:\n" +
            "      - ./servers.json:/pgadmin4/servers.json\n      - ./pgpass:/pgadmin4/pgpass\n")
        Files.writeString(folder.resolve("servers.json"), "{\"Servers\": {\"1\": {\"Name\": \"shop\", \"Host\": \"postgres\", \"Port\": 5432, " +
            "\"MaintenanceDB\": \"shop\", \"Username\": \"admin\"}}}")
        Files.writeString(folder.resolve("pgpass"), "postgres:5432:shop:admin:s3:cret\n")
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project)
            .findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("docker-compose.yml"))!!) as YAMLFile
        val psi = runReadAction { file.asComposeFile().findServicePsi("pgadmin")!! }
        val items = PgAdminInspectorItemsProvider().getItems(ComposeServiceInspectorModel(project, "pgadmin", psi))
        val password = items.flatMap { it.flatten().toList() }.filterIsInstance<PgAdminServerPasswordPropertyItem>().single()
        assertEquals("s3:cret", runReadAction { password.value })
        @Suppress("UNCHECKED_CAST")
        val username = items.flatMap { it.flatten().toList() }.filterIsInstance<PgAdminServerPropertyItem<String?>>()
            .single { it.property == ServerObjectPsiModel::username }
        username.setValue("owner")
        val pgpass = FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("pgpass"))!!)!!
        for (i in 1..20) { if ("owner" in pgpass.text) break; Thread.sleep(250) }
        assertEquals("postgres:5432:shop:owner:s3:cret\n", pgpass.text)
    }
}
