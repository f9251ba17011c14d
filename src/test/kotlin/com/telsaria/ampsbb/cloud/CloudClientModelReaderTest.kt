package com.telsaria.ampsbb.cloud

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampintellij.properties.PropertySourceFactory
import com.telsaria.ampsbb.cloud.client.CloudClientModelReader
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

class CloudClientModelReaderTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `an edited config client starts from the file's request timeouts`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("application.properties"),
            "spring.cloud.config.request-read-timeout=5000\nspring.cloud.config.request-connect-timeout=2000\n")
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("application.properties"))!!)!!
        val source = assertNotNull(PropertySourceFactory.getInstance(project, file)).getPropertySources(file).single()

        val model = CloudClientModelReader.readModel(source)
        assertEquals("5000" to "2000", model.requestReadTimeout to model.requestConnectTimeout)
    }
}
