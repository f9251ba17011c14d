/*
 * Tests Kubernetes file handling: how Helm charts nest, how a ConfigMap is created from its
 * template, and how manifests are checked against the bundled schema. Every test writes files,
 * opens the folder as a project and then queries files through the VFS. In the inspection test,
 * each tool's visitor is run by hand over the whole PSI tree of a single file.
 */
package com.telsaria.ampintellij.kubernetes

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.telsaria.ampintellij.kubernetes.helm.HelmChartIndexUtils
import com.telsaria.ampintellij.kubernetes.helm.chartDirectory
import com.telsaria.ampintellij.kubernetes.helm.isHelmTemplateFile
import com.telsaria.ampintellij.kubernetes.helm.isMainValuesFile
import com.telsaria.ampintellij.kubernetes.inspection.KubernetesMissingKeysInspection
import com.telsaria.ampintellij.kubernetes.inspection.KubernetesUnknownKeysInspection
import com.telsaria.ampintellij.kubernetes.resources.KubernetesResourceEPBean
import com.telsaria.ampintellij.kubernetes.resources.KubernetesResourceModel
import com.telsaria.ampintellij.kubernetes.resources.KubernetesResourceSupport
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

    /**
     * Creates each file's parent folders first, so the map keys can be nested paths.
     */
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

        // The closest Chart.yaml wins, so values.yaml under charts/db belongs to db and not to
        // web.
        assertEquals(file(folder, "web/charts/db"), file(folder, "web/charts/db/values.yaml").chartDirectory())
        assertTrue(file(folder, "web/charts/db/values.yaml").isMainValuesFile(project))
        // It lies below web's root, in config, so it is not web's main values file.
        assertFalse(file(folder, "web/config/values.yaml").isMainValuesFile(project))
        // A file nested deeper under templates still counts as a template.
        assertTrue(file(folder, "web/charts/db/templates/nested/cm.yaml").isHelmTemplateFile())
    }

    @Test
    fun `a new ConfigMap is written from its file template`(@TempDir folder: Path) {
        // An empty placeholder file makes the k8s folder exist, so the project has a directory for
        // the new manifest.
        write(folder, mapOf("k8s/.keep" to ""))
        val project = host.openProject(folder)
        val dir = file(folder, "k8s")
        val configMap = KubernetesResourceEPBean.EP_NAME.extensionList.first { it.id == "configmap" }
        // Creating a file changes PSI, so the call must run inside a write command.
        WriteCommandAction.runWriteCommandAction(project) {
            (configMap.instance as KubernetesResourceSupport.Simple).createKubernetesResource(project, PsiManager.getInstance(project).findDirectory(dir)!!, KubernetesResourceModel("app-config", dir))
        }
        // The file is named after the resource, and data starts as an empty map.
        assertEquals("apiVersion: v1\nkind: ConfigMap\nmetadata:\n  name: app-config\ndata: {}\n", Files.readString(folder.resolve("k8s/app-config.yaml")))
    }

    @Test
    fun `a manifest's unknown and missing keys are reported from the bundled API schema`(@TempDir folder: Path) {
        write(folder, mapOf("k8s/web.yaml" to """
            apiVersion: apps/v1
            kind: Deployment
            metadata:
              name: web
            spec:
              replcas: 2
              selector: {}
              template:
                spec:
                  containers:
                    - image: web:1
        """.trimIndent()))
        val project = host.openProject(folder)
        val problems = runReadAction {
            val psiFile = PsiManager.getInstance(project).findFile(file(folder, "k8s/web.yaml"))!!
            // flatMap keeps the tool order, so the unknown-key message comes before the
            // missing-key one in the expected list.
            listOf(KubernetesUnknownKeysInspection(), KubernetesMissingKeysInspection()).flatMap { tool ->
                val holder = ProblemsHolder(InspectionManager.getInstance(project), psiFile, false)
                val visitor = tool.buildVisitor(holder, false)
                // The visitor only handles the element it is given, so the walk feeds it every
                // element of the tree.
                fun walk(e: PsiElement) { e.accept(visitor); e.children.forEach(::walk) }
                walk(psiFile)
                holder.results.map { it.descriptionTemplate }
            }
        }
        // replcas is a misspelled key, and the container has an image but no name, which the
        // schema requires.
        assertEquals(listOf("Key 'replcas' is not expected here", "Missing required key(s): name"), problems)
    }
}
