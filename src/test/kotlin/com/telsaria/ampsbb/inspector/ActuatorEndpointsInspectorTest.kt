package com.telsaria.ampsbb.inspector

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.telsaria.ampintellij.properties.PropertySourceFactory
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorEndpointsModel
import com.telsaria.ampsbb.inspector.impl.properties.actuators.ActuatorPropertiesInspectorModelProvider
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class ActuatorEndpointsInspectorTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `exposed endpoints are web's default health alone, and a star include less the excluded ones`(@TempDir folder: Path) {
        folder.write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>demo</artifactId><version>1</version></project>")
        val path = folder.write("src/main/resources/application.properties",
            "management.endpoints.web.exposure.exclude=env\nmanagement.endpoints.jmx.exposure.include=*\nmanagement.endpoints.jmx.exposure.exclude=env\n")
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!)!!
        val source = assertNotNull(PropertySourceFactory.getInstance(project, file)).getPropertySources(file).single()
        fun exposed(key: String) = (ActuatorPropertiesInspectorModelProvider().buildModel(file, source.properties.first { it.key.startsWith(key) }) as ActuatorEndpointsModel)
            .includedEndpoints.map { it.id }

        assertEquals(listOf("health"), exposed("management.endpoints.web"))
        val jmx = exposed("management.endpoints.jmx")
        assertTrue("env" !in jmx && "beans" in jmx, jmx.toString())
    }
}
