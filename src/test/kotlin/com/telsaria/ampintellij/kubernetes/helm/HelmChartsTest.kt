/*
 * Tests Helm chart creation from the registered templates, and the set of registered chart
 * supports. template looks up a template extension by id and casts it to accept the base view
 * model. The Spring Boot test fills the wizard model directly and then reads the generated files.
 */
package com.telsaria.ampintellij.kubernetes.helm

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.telsaria.ampdepl.ThirdPartyServicesManager
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupportManager
import com.telsaria.ampintellij.kubernetes.helm.create.HelmChartViewModel
import com.telsaria.ampintellij.kubernetes.helm.create.HelmTemplate
import com.telsaria.ampintellij.kubernetes.helm.create.HelmTemplateEPBean
import com.telsaria.ampsbb.kubernetes.helm.template.SpringBootHelmChartIngressStep
import com.telsaria.ampsbb.kubernetes.helm.template.SpringBootHelmChartMonitoringStep
import com.telsaria.ampsbb.kubernetes.helm.template.SpringHelmChartViewModel
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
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
        // The chart folder is created under the given directory and named after nameProp.
        val model = HelmChartViewModel(LocalFileSystem.getInstance().findFileByNioFile(folder)).apply { nameProp.set("billing") }
        template("empty").createChart(project, model)
        assertTrue("name: billing\n" in Files.readString(folder.resolve("billing/Chart.yaml")))
        assertTrue(Files.exists(folder.resolve("billing/values.yaml")))
    }

    @Test
    fun `the Spring Boot chart takes the wizard's image and routes to an existing gateway`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        val model = SpringHelmChartViewModel(LocalFileSystem.getInstance().findFileByNioFile(folder)).apply {
            // The image is given as repository:tag, and ingress is on with no new gateway, so
            // routing must point at the named existing gateway.
            nameProp.set("shop"); imageProp.set("registry.local/shop:1.2"); ingressTrafficProp.set(true)
            createGatewayProp.set(false); httpRouteGatewayProp.set("main-gw"); workloadControllerProp.set("StatefulSet")
        }
        template("springboot").createChart(project, model)
        val values = Files.readString(folder.resolve("shop/values.yaml"))
        // The image is split at its tag: "registry.local/shop" becomes the repository and "1.2"
        // becomes a quoted tag.
        assertTrue("repository: registry.local/shop\n  tag: \"1.2\"" in values, values)
        assertTrue("gateway: \"main-gw\"" in values, values)
        // Choosing StatefulSet writes a statefulset template together with the headless service it
        // uses.
        assertTrue("kind: StatefulSet" in Files.readString(folder.resolve("shop/templates/statefulset.yaml")))
        assertTrue(Files.exists(folder.resolve("shop/templates/svc-headless.yaml")))
        // With ingress on, the ingress step leads straight to the monitoring step.
        assertEquals(SpringBootHelmChartMonitoringStep.ID, SpringBootHelmChartIngressStep(project, model).nextStepId)
    }

    @Test
    fun `each chart support has its own id and a registered service`(@TempDir folder: Path) {
        host.openProject(folder)
        val charts = HelmChartSupportManager.getInstance().getHelmCharts()
        // Equal sizes mean that no two chart supports share an id.
        assertEquals(charts.size, charts.map { it.id }.distinct().size)
        // The test passes only if every lookup returns without throwing.
        charts.forEach { ThirdPartyServicesManager.getInstance().getService(it.info.serviceId) }
    }
}
