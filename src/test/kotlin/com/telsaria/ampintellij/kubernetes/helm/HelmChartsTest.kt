package com.telsaria.ampintellij.kubernetes.helm

import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.telsaria.ampdepl.ThirdPartyServicesManager
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupportManager
import com.telsaria.ampintellij.kubernetes.helm.create.HelmChartViewModel
import com.telsaria.ampintellij.kubernetes.helm.create.HelmTemplate
import com.telsaria.ampintellij.kubernetes.helm.create.HelmTemplateEPBean
import com.telsaria.ampintellij.kubernetes.helm.repository.HelmRepository
import com.telsaria.ampintellij.kubernetes.helm.run.HelmConfigurationType
import com.telsaria.ampintellij.kubernetes.helm.run.HelmDeployRunConfiguration
import com.telsaria.ampintellij.kubernetes.settings.KubernetesSettingsStateComponent
import com.telsaria.ampsbb.kubernetes.helm.template.SpringBootHelmChartIngressStep
import com.telsaria.ampsbb.kubernetes.helm.template.SpringBootHelmChartMonitoringStep
import com.telsaria.ampsbb.kubernetes.helm.template.SpringHelmChartViewModel
import com.sun.net.httpserver.HttpServer
import example.ExampleHost
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.net.InetSocketAddress
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class HelmChartsTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Suppress("UNCHECKED_CAST")
    private fun template(id: String) = HelmTemplateEPBean.EP_NAME.extensionList.first { it.id == id }.instance as HelmTemplate<HelmChartViewModel>

    @Test
    fun `an empty chart is created from the bundled template`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        val model = HelmChartViewModel(LocalFileSystem.getInstance().findFileByNioFile(folder)).apply { nameProp.set("billing") }
        template("empty").createChart(project, model)
        assertTrue("name: billing\n" in Files.readString(folder.resolve("billing/Chart.yaml")))
        assertTrue(Files.exists(folder.resolve("billing/values.yaml")))
    }

    @Test
    fun `the Spring Boot chart takes the wizard's image and routes to an existing gateway`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        val model = SpringHelmChartViewModel(LocalFileSystem.getInstance().findFileByNioFile(folder)).apply {
            nameProp.set("shop"); imageProp.set("registry.local/shop:1.2"); ingressTrafficProp.set(true)
            createGatewayProp.set(false); httpRouteGatewayProp.set("main-gw"); workloadControllerProp.set("StatefulSet")
        }
        template("springboot").createChart(project, model)
        val values = Files.readString(folder.resolve("shop/values.yaml"))
        assertTrue("repository: registry.local/shop\n  tag: \"1.2\"" in values, values)
        assertTrue("gateway: \"main-gw\"" in values, values)
        assertTrue("kind: StatefulSet" in Files.readString(folder.resolve("shop/templates/statefulset.yaml")))
        assertTrue(Files.exists(folder.resolve("shop/templates/svc-headless.yaml")))
        assertEquals(SpringBootHelmChartMonitoringStep.ID, SpringBootHelmChartIngressStep(project, model).nextStepId)
    }

    @Test
    fun `each chart support has its own id and a registered service`(@TempDir folder: Path) {
        host.openProject(folder)
        val charts = HelmChartSupportManager.getInstance().getHelmCharts()
        assertEquals(charts.size, charts.map { it.id }.distinct().size)
        charts.forEach { ThirdPartyServicesManager.getInstance().getService(it.info.serviceId) }
    }

    @Test
    fun `a deploy passes the run configuration's value overrides and wait timeout to helm`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        val args = folder.resolve("args")
        val helm = Files.writeString(folder.resolve("helm"), "#!/bin/sh\necho \"\$@\" > $args.tmp && mv $args.tmp $args\n")
        helm.toFile().setExecutable(true)
        val settings = KubernetesSettingsStateComponent.getInstance().state
        settings.helmPath = helm.toString()
        try {
            val configuration = HelmDeployRunConfiguration(project, HelmConfigurationType.getInstance().factory, "shop")
            configuration.options.apply {
                releaseName = "shop"; chart = "repo/nginx"; createNamespace = false
                values = mutableMapOf("replicaCount" to "2"); wait = true; waitTimeout = 120
            }
            val executor = DefaultRunExecutor.getRunExecutorInstance()
            val runner = ProgramRunner.getRunner(executor.id, configuration)!!
            configuration.getState(executor, ExecutionEnvironment(executor, runner, project, configuration, null))!!.execute(executor, runner)
            val deadline = System.currentTimeMillis() + 20_000
            while (!Files.exists(args) && System.currentTimeMillis() < deadline) Thread.sleep(100)
            assertEquals("upgrade -i shop repo/nginx --dependency-update --set replicaCount=2 --wait --timeout 120s --render-subchart-notes",
                Files.readString(args).trim())
        } finally {
            settings.helmPath = null
        }
    }

    @Test
    fun `a refresh of a chart repository's versions reads its index again`(@TempDir folder: Path) {
        host.openProject(folder)
        val index = AtomicReference("entries:\n  nginx:\n  - name: nginx\n    version: 1.0.0\n")
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = index.get().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val repository = HelmRepository.create("http://127.0.0.1:${server.address.port}/${UUID.randomUUID()}")
            assertEquals(listOf("1.0.0"), runBlocking { repository.loadVersions("nginx") })
            index.set(index.get() + "  - name: nginx\n    version: 2.0.0\n")
            assertEquals(listOf("1.0.0", "2.0.0"), runBlocking { repository.loadVersions("nginx", forceInvalidateCache = true) })
        } finally {
            server.stop(0)
        }
    }
}
