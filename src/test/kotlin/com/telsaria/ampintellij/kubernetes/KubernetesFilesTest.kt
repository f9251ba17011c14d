package com.telsaria.ampintellij.kubernetes

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.telsaria.ampintellij.kubernetes.helm.HelmChartIndexUtils
import com.telsaria.ampintellij.kubernetes.helm.chartDirectory
import com.telsaria.ampintellij.kubernetes.helm.isHelmTemplateFile
import com.telsaria.ampintellij.kubernetes.helm.isMainValuesFile
import com.telsaria.ampintellij.kubernetes.schema.ResourceId
import example.ExampleHost
import org.jetbrains.yaml.psi.YAMLFile
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class KubernetesFilesTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    private fun write(folder: Path, files: Map<String, String>) = files.forEach { (name, text) ->
        Files.createDirectories(folder.resolve(name).parent)
        Files.writeString(folder.resolve(name), text)
    }

    private fun file(folder: Path, name: String): VirtualFile =
        LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!

    @Test
    fun `a subchart is its own chart, and only a values file at a chart's root is its main one`(@TempDir folder: Path) {
        write(folder, mapOf(
            "web/Chart.yaml" to "name: web\n",
            "web/config/values.yaml" to "a: 1\n",
            "web/charts/db/Chart.yaml" to "name: db\n",
            "web/charts/db/values.yaml" to "b: 2\n",
            "web/charts/db/templates/nested/cm.yaml" to "kind: ConfigMap\n",
        ))
        val project = host.openProject(folder)

        assertEquals(file(folder, "web/charts/db"), file(folder, "web/charts/db/values.yaml").chartDirectory())
        assertTrue(file(folder, "web/charts/db/values.yaml").isMainValuesFile(project))
        assertFalse(file(folder, "web/config/values.yaml").isMainValuesFile(project))
        assertTrue(file(folder, "web/charts/db/templates/nested/cm.yaml").isHelmTemplateFile())
    }
}
