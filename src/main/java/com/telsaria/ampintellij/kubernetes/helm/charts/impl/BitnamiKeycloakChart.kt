/*
 * Adds Helm support for the Bitnami Keycloak chart: it supplies the chart's identity and
 * repository details, and a configurable that builds the settings dialog and writes the chosen
 * values into a chart's YAML values mapping. The Configurable holds the dialog state in graph
 * properties. mainContentPane binds the UI fields to those properties, and updateValues later
 * reads the same properties to set or delete keys under image, auth and ingress, plus
 * fullnameOverride. The secrets checkbox decides both which password rows are shown and which auth
 * keys get written.
 */
package com.telsaria.ampintellij.kubernetes.helm.charts.impl

import com.telsaria.ampdepl.ui.components.advancedGroup
import com.telsaria.ampintellij.docker.util.DockerImageUtil
import com.telsaria.ampintellij.kubernetes.KubernetesBundle
import com.telsaria.ampintellij.kubernetes.helm.charts.ChartRepositories
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupport
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setChildMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.UiUtils
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import org.jetbrains.yaml.psi.YAMLMapping

class BitnamiKeycloakChart : BaseHelmChartSupport() {
    override val id: String get() = "bitnami/keycloak"
    override val title: String get() = KubernetesBundle.message("helm.bitnami.keycloak.title")
    override val info = HelmChartSupport.Info(
        "keycloak",
        "keycloak",
        ChartRepositories.BITNAMI,
        ChartRepositories.BITNAMI_HOME,
    )

    override fun createConfigurable(project: Project): Configurable {
        // The configurable is built with the image name "keycloak", the image prefix
        // "bitnami/keycloak" and the same localized title used by the chart.
        return Configurable("keycloak", "bitnami/keycloak",
            KubernetesBundle.message("helm.bitnami.keycloak.title"), project
        )
    }

    class Configurable(dockerImageName: String, dockerImagePrefix: String, dockerImageTitle: String, project: Project) : BaseHelmChartWithImageConfigurable(dockerImageName, dockerImagePrefix, dockerImageTitle, project) {
        /**
         * This single flag drives four things: whether the secret field is enabled, whether the
         * password row or the key row is visible, whether the secret field must be filled, and
         * which auth keys updateValues writes.
         */
        private val useSecretsProp = graph.property(false)
        /**
         * The user and password start prefilled with "admin" and "password", so the dialog passes
         * validation as soon as it opens.
         */
        private val adminUserProp = graph.property("admin")
        private val adminPassProp = graph.property("password")
        private val secretProp = graph.property("")
        private val adminPasswordKeyProp = graph.property("")
        private val enableIngressProp = graph.property(false)
        /**
         * An empty host leaves hostname out of the values; "keycloak.local" is only placeholder
         * text and is never written.
         */
        private val ingressHostProp = graph.property("")

        override fun mainContentPane(dialog: HDialogWrapper): Panel.() -> Unit = {
            group(KubernetesBundle.message("helm.bitnami.keycloak.auth.group")) {
                row(KubernetesBundle.title("helm.common.user.admin")) {
                    // The validator returns an error for blank text, then for any space, and
                    // otherwise returns null for valid input; "my admin" fails with the space
                    // message.
                    textField()
                        .bindText(adminUserProp)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .columns(20)
                        .validationOnApply { comp ->
                            if (comp.text.isBlank())
                                error(KubernetesBundle.message("helm.common.user.error.empty"))
                            else if (comp.text.contains(" "))
                                error(KubernetesBundle.message("helm.common.user.error.space"))
                            else null
                        }
                }
                row {
                    checkBox(KubernetesBundle.title("helm.bitnami.keycloak.auth.useSecrets"))
                        .bindSelected(useSecretsProp)
                    // The blank check applies only while the checkbox is ticked, so an empty
                    // secret name is accepted when secrets are off.
                    textField()
                        .bindText(secretProp)
                        .addValidationRule(KubernetesBundle.message("helm.common.authentication.secret.validation.blank")) { useSecretsProp.get() && it.text.isBlank() }
                        .align(AlignX.FILL)
                        .enabledIf(useSecretsProp)
                }
                // The two rows inside this panel use opposite visibility conditions, so exactly
                // one of them shows at any time: the literal password, or the key inside the
                // secret.
                panel {
                        row(KubernetesBundle.title("helm.common.password.admin")) {
                            textField()
                                .bindText(adminPassProp)
                                .align(AlignX.FILL)
                                .resizableColumn()
                                .columns(20)
                                .validationOnApply { comp ->
                                    if (comp.text.isBlank())
                                        error(KubernetesBundle.message("helm.common.password.error.empty"))
                                    else if (comp.text.contains(" "))
                                        error(KubernetesBundle.message("helm.common.password.error.space"))
                                    else null
                                }
                        }.visibleIf(useSecretsProp.not())
                    row(KubernetesBundle.title("helm.common.password.key.admin")) {
                        textField()
                            .bindText(adminPasswordKeyProp)
                            .applyToComponent { UiUtils.setEmptyState(this, "<None>") }
                            .align(AlignX.FILL)
                    }.visibleIf(useSecretsProp)
                }
            }
            this.advancedGroup(dialog::updateSizeDialog) {
                row {
                    checkBox(KubernetesBundle.message("helm.common.ingress.enable"))
                        .bindSelected(enableIngressProp)
                }
                // The host field stays enabled only while the ingress checkbox is ticked.
                panel {
                    row(KubernetesBundle.title("helm.common.ingress.host")) {
                        textField()
                            .align(AlignX.FILL)
                            .bindText(ingressHostProp)
                            .applyToComponent { emptyText.text = "keycloak.local" }
                    }
                }.enabledIf(enableIngressProp).align(AlignX.FILL)
            }
        }

        /**
         * Passing null to setOrDelete removes a key, so every run rewrites these keys from the
         * current property values instead of merging with older ones.
         */
        override fun updateValues(yamlMapping: YAMLMapping, alias: String) {
            val useSecrets = useSecretsProp.get()
            val enableIngress = enableIngressProp.get()
            with(yamlMapping) {
                val image = imageProp.get()
                // Image overrides are written only when the chosen image differs from the default;
                // picking the default again removes any earlier image overrides.
                if (image != null && image != defaultImage) {
                    val (imageRegistry, imageRepository, imageTag) = DockerImageUtil.parseImageParts(image)
                    // Both defaults are split at the last ':'; a default of "bitnami/keycloak:24"
                    // gives the tag "24" and the repository "bitnami/keycloak".
                    val defaultTag = defaultImage?.substringAfterLast(':')
                    val defaultRepository = defaultImage?.substringBeforeLast(':')
                    // Parts equal to the chart defaults are left out of the values
                    setChildMapping("image") {
                        // A registry of "docker.io" is treated as the implicit default and
                        // removed.
                        setOrDelete("registry",
                            if (imageRegistry != "docker.io") imageRegistry else null
                        )
                        setOrDelete("repository",
                            if (imageRepository != defaultRepository) imageRepository else null
                        )
                        setOrDelete("tag",
                            if (imageTag != defaultTag) imageTag else null
                        )
                    }
                } else {
                    // Choosing the default image, or no image, clears all three overrides while
                    // keeping the image mapping itself.
                    setChildMapping("image") {
                        setOrDelete("registry", null as String?)
                        setOrDelete("repository", null as String?)
                        setOrDelete("tag", null as String?)
                    }
                }

                // The alias becomes the chart's full name override.
                setOrDelete("fullnameOverride", alias)
                setChildMapping("auth") {
                    setOrDelete("adminUser", adminUserProp.get())
                    val adminPass = adminPassProp.get()
                    // A literal password is written only without secrets and only when it is not
                    // blank; otherwise any stored adminPassword is removed.
                    setOrDelete("adminPassword", if (!useSecrets && adminPass.isNotBlank()) adminPass else null)
                    val secret = secretProp.get()
                    // With secrets on, the secret name is written as entered; with secrets off,
                    // existingSecret is removed.
                    setOrDelete("existingSecret", if (useSecrets) secret else null)
                    // When secrets are off, passwordSecretKey is neither set nor removed, so any
                    // earlier value remains in the mapping.
                    if (useSecrets) {
                        val adminPasswordKey = adminPasswordKeyProp.get()
                        setOrDelete("passwordSecretKey", if (adminPasswordKey.isNotBlank()) adminPasswordKey else null)
                    }
                }
                setChildMapping("ingress") {
                    // enabled is always written as an explicit true or false rather than deleted.
                    setOrDelete("enabled", enableIngress)
                    val ingressHost = ingressHostProp.get()
                    // hostname is removed whenever ingress is disabled, even if a host was typed.
                    setOrDelete("hostname", if (enableIngress && ingressHost.isNotBlank()) ingressHost else null)
                }
            }
        }
    }
}
