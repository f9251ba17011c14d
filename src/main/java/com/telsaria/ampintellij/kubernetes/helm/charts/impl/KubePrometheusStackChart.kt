/*
 * Lets the user configure the kube-prometheus-stack Helm chart in a settings dialog and writes
 * those choices into a YAML values mapping. createConfigurable builds a Configurable. In the
 * Configurable, mainContentPane lays out controls bound to observable properties from graph, and
 * updateValues reads the same properties to set or drop nested YAML keys. The properties are the
 * only state shared between the dialog and the YAML output, so a setting needs both a bound
 * control and a matching write in updateValues. Initial values come from the graph.property
 * arguments at the end of the class.
 */
package com.telsaria.ampintellij.kubernetes.helm.charts.impl

import com.telsaria.ampdepl.ui.checkBoxGroup
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupport
import com.telsaria.ampintellij.kubernetes.ui.ingressClassTextField
import com.telsaria.ampintellij.kubernetes.ui.kubernetesSecretTextField
import com.telsaria.ampintellij.kubernetes.ui.kubernetesTlsSecretTextField
import com.telsaria.ampintellij.kubernetes.ui.storageClassTextField
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.createMappingSequenceItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setChildMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setChildSequence
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import org.jetbrains.yaml.psi.YAMLMapping

class KubePrometheusStackChart : BaseHelmChartSupport() {
    /**
     * The identifier takes the repository/chart form, while title and the first two Info arguments
     * repeat only the chart part.
     */
    override val id = "prometheus-community/kube-prometheus-stack"
    override val title: String
        get() = "kube-prometheus-stack"
    /**
     * The positional Info arguments are two name strings, a one-item list holding an OCI registry
     * location, and a project page URL.
     */
    override val info = HelmChartSupport.Info(
            "kube-prometheus-stack",
            "kube-prometheus-stack",
            listOf("oci://ghcr.io/prometheus-community/charts"),
            "https://github.com/prometheus-operator/kube-prometheus"
    )

    /**
     * Each call builds a new Configurable, so its property values belong to that one instance.
     */
    override fun createConfigurable(project: Project) = Configurable(project)

    /**
     * The properties are declared after the UI and write logic but are still ordinary instance
     * fields, so they are set up before any of these methods can run.
     */
    class Configurable(project: Project) : BaseHelmChartConfigurable(project) {
        override fun mainContentPane(dialog: HDialogWrapper): Panel.() -> Unit = {
            group("Prometheus Settings") {
                row {
                    // Defaults to true. In updateValues this maps to the two selector flags under
                    // prometheusSpec.
                    checkBox("Discover all PodMonitors and ServiceMonitors in Kubernetes cluster").bindSelected(prometheusDiscoverAllProp)
                }
                // The group's checkbox is bound to prometheusStorageEnabledProp, which also
                // decides whether updateValues writes storageSpec.
                checkBoxGroup("Use Persistent Storage", prometheusStorageEnabledProp) {
                    row("Storage Class:") {
                        storageClassTextField(project).bindText(prometheusStorageClassProp)
                                .align(AlignX.FILL)
                    }
                    row("Storage Size:") {
                        // Holds a whole number of gibibytes. updateValues adds the unit, so the
                        // default 50 becomes "50Gi".
                        textField().bindIntText(prometheusStorageSizeProp)
                                .align(AlignX.FILL)
                    }
                }
            }.bottomGap(BottomGap.SMALL)

            checkBoxGroup("Enable Grafana", enableGrafanaProp) {
                row {
                    checkBox("Use existing secret for admin user credentials").bindSelected(grafanaAdminUseSecretProp)
                }

                // This range and the next one are shown for opposite values of
                // grafanaAdminUseSecretProp, so only one way of giving credentials is visible at a
                // time.
                rowsRange {
                    row {
                        label("Admin user:")
                        textField().bindText(grafanaUserProp).align(AlignX.FILL).resizableColumn()
                        label("Admin password:")
                        textField().bindText(grafanaPasswordProp).align(AlignX.FILL).resizableColumn()
                    }
                }.visibleIf(grafanaAdminUseSecretProp.not())

                rowsRange {
                    row("Admin credentials secret:") {
                        kubernetesSecretTextField(project).bindText(grafanaAdminSecretProp).align(AlignX.FILL)
                    }
                    row {
                        label("User key:")
                        textField().bindText(grafanaAdminSecretUserKeyProp).align(AlignX.FILL).resizableColumn()
                        label("Password key:")
                        textField().bindText(grafanaAdminSecretPasswordKeyProp).align(AlignX.FILL).resizableColumn()
                    }
                }.visibleIf(grafanaAdminUseSecretProp)

                checkBoxGroup("Use Persistent Storage", grafanaStorageEnabledProp) {
                    row("Storage Class:") {
                        storageClassTextField(project).bindText(grafanaStorageClassProp)
                                .align(AlignX.FILL)
                    }
                    row("Storage Size:") {
                        textField().bindIntText(grafanaStorageSizeProp)
                                .align(AlignX.FILL)
                    }
                }

                checkBoxGroup("Enable Ingress", grafanaIngressProp) {
                    row("Ingress Class:") {
                        ingressClassTextField(project).bindText(grafanaIngressClassProp)
                                .align(AlignX.FILL)
                    }
                    row("Host:") {
                        textField().bindText(grafanaIngressHostProp).align(AlignX.FILL)
                    }
                    // The HTTPS group sits inside the ingress group because tls is only written
                    // under the ingress mapping.
                    checkBoxGroup("Enable HTTPS", grafanaIngressHttpsProp) {
                        row("TLS Secret:") {
                            kubernetesTlsSecretTextField(project).bindText(grafanaIngressTlsSecretProp).align(AlignX.FILL)
                        }
                    }
                }
            }
        }

        override fun updateValues(yamlMapping: YAMLMapping, alias: String) {
            // If both options are off, this method does not touch the prometheus mapping at all.
            if (prometheusStorageEnabledProp.get() || prometheusDiscoverAllProp.get()) {
                yamlMapping.setChildMapping("prometheus") {
                    setChildMapping("prometheusSpec") {
                        if (prometheusStorageEnabledProp.get()) {
                            setChildMapping("storageSpec") {
                                setChildMapping("volumeClaimTemplate") {
                                    setChildMapping("spec") {
                                        setChildMapping("resources") {
                                            setChildMapping("requests") {
                                                // With storage on and a size of 50, this writes
                                                // requests.storage as "50Gi" under
                                                // volumeClaimTemplate.spec.resources.
                                                setOrDelete("storage", "${prometheusStorageSizeProp.get()}Gi")
                                            }
                                        }
                                        // A blank storage class becomes null, so the key is dropped
                                        // and the cluster default applies.
                                        setOrDelete("storageClassName", prometheusStorageClassProp.get().ifBlank { null })
                                    }
                                }
                            }
                        }

                        // Turning on the discover option writes both flags as false. Turning it
                        // off writes nothing here and removes neither key.
                        if (prometheusDiscoverAllProp.get()) {
                            setOrDelete("serviceMonitorSelectorNilUsesHelmValues", false)
                            setOrDelete("podMonitorSelectorNilUsesHelmValues", false)
                        }
                    }
                }
            }

            // The grafana mapping is written every time, and enabled is stored as a boolean even
            // when it is false. The other grafana keys are only written when Grafana is enabled.
            yamlMapping.setChildMapping("grafana") {
                setOrDelete("enabled", enableGrafanaProp.get())
                if (enableGrafanaProp.get()) {
                    // In the secret mode the credentials go under grafana.admin; otherwise
                    // adminUser and adminPassword sit directly under grafana. A blank key name or
                    // credential is dropped, while the secret name is written as entered.
                    if (grafanaAdminUseSecretProp.get()) {
                        setChildMapping("admin") {
                            setOrDelete("existingSecret", grafanaAdminSecretProp.get())
                            setOrDelete("userKey", grafanaAdminSecretUserKeyProp.get().ifBlank { null })
                            setOrDelete("passwordKey", grafanaAdminSecretPasswordKeyProp.get().ifBlank { null })
                        }
                    } else {
                        setOrDelete("adminUser", grafanaUserProp.get().ifBlank { null })
                        setOrDelete("adminPassword", grafanaPasswordProp.get().ifBlank { null })
                    }

                    if (grafanaIngressProp.get()) {
                        setChildMapping("ingress") {
                            setOrDelete("enabled", true)
                            setOrDelete("ingressClassName", grafanaIngressClassProp.get().ifBlank { null })
                            // The host is read once and reused for both ingress.hosts and the tls
                            // entry's hosts. A blank host leaves both lists unwritten.
                            val host = grafanaIngressHostProp.get()
                            if (host.isNotBlank()) {
                                setOrDelete("hosts", listOf(host))
                            }
                            // tls is written only when HTTPS is on and a TLS secret name is given.
                            // It holds one mapping item with secretName and, if a host is set,
                            // that host.
                            if (grafanaIngressHttpsProp.get() && grafanaIngressTlsSecretProp.get().isNotBlank()) {
                                setChildSequence("tls") {
                                    addItem(createMappingSequenceItem(this.project) {
                                        setOrDelete("secretName", grafanaIngressTlsSecretProp.get())
                                        if (host.isNotBlank()) {
                                            setOrDelete("hosts", listOf(host))
                                        }
                                    })
                                }
                            }
                        }
                    }

                    // With the default size of 10, persistence.size becomes "10Gi". A blank
                    // storage class drops storageClassName, as for Prometheus.
                    if (grafanaStorageEnabledProp.get()) {
                        setChildMapping("persistence") {
                            setOrDelete("enabled", true)
                            setOrDelete("storageClassName", grafanaStorageClassProp.get().ifBlank { null })
                            setOrDelete("size", "${grafanaStorageSizeProp.get()}Gi")
                        }
                    }
                }
            }
        }

        // Defaults: discovery on, Prometheus storage off with a size of 50, and an empty storage
        // class.
        private val prometheusDiscoverAllProp = graph.property(true)
        private val prometheusStorageEnabledProp = graph.property(false)
        private val prometheusStorageClassProp = graph.property("")
        private val prometheusStorageSizeProp = graph.property(50)

        // Defaults: Grafana enabled, with storage on and a size of 10.
        private val enableGrafanaProp = graph.property(true)
        private val grafanaAdminUseSecretProp = graph.property(false)
        // These default credentials are written as adminUser and adminPassword unless the user
        // clears them or switches to the secret mode.
        private val grafanaUserProp = graph.property("admin")
        private val grafanaPasswordProp = graph.property("prom-operator")
        private val grafanaAdminSecretProp = graph.property("")
        // Default key names inside the admin credentials secret. They are written to userKey and
        // passwordKey only in the secret mode.
        private val grafanaAdminSecretUserKeyProp = graph.property("admin-user")
        private val grafanaAdminSecretPasswordKeyProp = graph.property("admin-password")
        private val grafanaStorageEnabledProp = graph.property(true)
        private val grafanaStorageClassProp = graph.property("")
        private val grafanaStorageSizeProp = graph.property(10)
        // Ingress and HTTPS default to off, so with the defaults no ingress mapping is written.
        private val grafanaIngressProp = graph.property(false)
        private val grafanaIngressClassProp = graph.property("")
        private val grafanaIngressHostProp = graph.property("")
        private val grafanaIngressHttpsProp = graph.property(false)
        private val grafanaIngressTlsSecretProp = graph.property("")
    }

}
