/*
 * Defines Helm support for the Bitnami MariaDB chart and a settings form that writes the chart's
 * values file. The chart object supplies its id, title and repository info, and creates a
 * Configurable for the MariaDB image. The Configurable keeps its settings in observable properties
 * on the inherited graph. mainContentPane binds these properties to form fields and ties the
 * visibility and enablement of fields to the checkbox properties. updateValues reads the current
 * property values and writes them into a YAML values mapping, adding keys or deleting them as each
 * setting requires.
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
import com.intellij.openapi.ui.setEmptyState
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindText
import org.jetbrains.yaml.psi.YAMLMapping

class BitnamiMariaDbChart : BaseHelmChartSupport() {

    override val id get() = "bitnami/mariadb"

    override val title get() = KubernetesBundle.message("helm.bitnami.mariadb.title")

    override val info = HelmChartSupport.Info("mariadb", "mariadb", ChartRepositories.BITNAMI, ChartRepositories.BITNAMI_HOME)

    /**
     * Passes the image name, the image prefix and the dialog title to the base image configurable,
     * which supplies imageProp and defaultImage for updateValues.
     */
    override fun createConfigurable(project: Project) = Configurable("mariadb", "bitnami/mariadb", KubernetesBundle.message("helm.bitnami.mariadb.title"), project)

    class Configurable(dockerImageName: String, dockerImagePrefix: String, dockerImageTitle: String, project: Project
    ) : BaseHelmChartWithImageConfigurable(dockerImageName, dockerImagePrefix, dockerImageTitle, project) {

        // When true, credentials come from the existing secret named by secretProp, and no
        // password values are written to the mapping.
        private val useSecretsProp = graph.property(false)
        private val secretProp = graph.property("")
        private val adminPasswordProp = graph.property("")
        // Pre-filled with "mydb", so the database field starts out non-blank and passes its
        // validation.
        private val databaseProp = graph.property("mydb")
        private val createUserProp = graph.property(true)
        private val userProp = graph.property("")
        private val passProp = graph.property("")

        private val persistenceProp = graph.property(true)
        private val pvcProp = graph.property("")

        private val replicationProp = graph.property(false)
        // Defaults to 1; updateValues writes only counts above zero.
        private val replicasCountProp = graph.property(1)

        override fun mainContentPane(dialog: HDialogWrapper): Panel.() -> Unit = {
            group(KubernetesBundle.message("helm.common.authentication.group")) {
                row {
                    label(KubernetesBundle.title("helm.common.auth.database"))
                    textField()
                        .bindText(databaseProp)
                        .align(AlignX.FILL)
                        .addValidationRule(KubernetesBundle.message("helm.common.database.blank")) { it.text.isBlank() }
                }
                row {
                    checkBox(KubernetesBundle.title("helm.common.authentication.useSecrets"))
                        .bindSelected(useSecretsProp)
                    textField()
                        .bindText(secretProp)
                        .addValidationRule(KubernetesBundle.message("helm.common.authentication.secret.validation.blank")) {
                            // The blank check applies only while secrets are enabled, so an empty,
                            // disabled secret field never blocks the dialog.
                            useSecretsProp.get() && it.text.isBlank()
                        }
                        .align(AlignX.FILL)
                        .comment(KubernetesBundle.message("helm.bitnami.mariadb.authentication.secret.comment"))
                        .enabledIf(useSecretsProp)
                }
                // Hidden while secrets are in use, because updateValues removes rootPassword in
                // that case.
                row(KubernetesBundle.title("helm.common.password.root")) {
                    textField()
                        .bindText(adminPasswordProp)
                        .align(AlignX.FILL)
                }.visibleIf(useSecretsProp.not())
                row {
                    checkBox(KubernetesBundle.title("helm.bitnami.mariadb.auth.customUser"))
                        .bindSelected(createUserProp)
                    textField()
                        .bindText(userProp)
                        .addValidationRule(KubernetesBundle.message("helm.common.user.validation.blank")) {
                            // Requires a user name only when the custom-user checkbox is ticked.
                            createUserProp.get() && it.text.isBlank()
                        }
                        .align(AlignX.FILL)
                        .enabledIf(createUserProp)
                }
                // The user password is shown only when a custom user is created. The inner
                // visibleIf also hides it when secrets supply the credentials.
                panel {
                    indent {
                        row(KubernetesBundle.title("helm.common.password")) {
                            textField()
                                .bindText(passProp)
                                .align(AlignX.FILL)
                                .resizableColumn()
                                .addValidationRule(KubernetesBundle.message("helm.common.password.validation.blank")) {
                                    // Matches the write rule in updateValues: a password is
                                    // required only for a custom user without secrets.
                                    createUserProp.get() && !useSecretsProp.get() && it.text.isBlank()
                                }
                                .visibleIf(useSecretsProp.not())
                        }.visibleIf(useSecretsProp.not())
                    }
                }.visibleIf(createUserProp).align(AlignX.FILL)
            }

            // Advanced
            advancedGroup(dialog::updateSizeDialog) {
                row {
                    checkBox(KubernetesBundle.message("helm.common.replication.enable"))
                        .bindSelected(replicationProp)
                }
                panel {
                    indent {
                        row(KubernetesBundle.title("helm.bitnami.mariadb.replication.replicasCount")) {
                            intTextField()
                                .bindIntText(replicasCountProp)
                                .applyToComponent { setEmptyState("1") }
                                .align(AlignX.FILL)
                        }
                    }
                }.visibleIf(replicationProp).align(AlignX.FILL)
                // Toggling replication shows or hides the replica panel, so the dialog is resized
                // to fit the new height.
                replicationProp.afterChange { dialog.updateSizeDialog() }

                row {
                    checkBox(KubernetesBundle.message("helm.common.persistence"))
                        .bindSelected(persistenceProp)
                }
                panel {
                    indent {
                        row(KubernetesBundle.title("helm.common.persistence.pvc")) {
                            textField()
                                .bindText(pvcProp)
                                .align(AlignX.FILL)
                        }
                    }
                }.visibleIf(persistenceProp).align(AlignX.FILL)
                // Resizes the dialog when the claim-name panel appears or disappears.
                persistenceProp.afterChange { dialog.updateSizeDialog() }
            }
        }

        override fun updateValues(yamlMapping: YAMLMapping, alias: String) {
            val useSecrets = useSecretsProp.get()
            val image = imageProp.get()
            // Image values are written only when the chosen image differs from the default; with the
            // default, earlier image overrides are removed, so the chart's own image applies.
            if (image != null && image != defaultImage) {
                // Splits the chosen image reference into registry, repository and tag, so that
                // each part can be compared with its default on its own.
                val (registry, repository, tag) = DockerImageUtil.parseImageParts(image)
                // The default image is split at its last colon. For example, "a/b:x" gives the
                // repository "a/b" and the tag "x". If the image has no colon, both calls return
                // the whole string.
                val defaultTag = defaultImage?.substringAfterLast(':')
                val defaultRepository = defaultImage?.substringBeforeLast(':')
                yamlMapping.setChildMapping("image") {
                    // A docker.io registry is treated as the default and its key is deleted rather
                    // than written.
                    setOrDelete("registry", registry.takeIf { it != "docker.io" })
                    setOrDelete("repository", repository.takeIf { it != defaultRepository })
                    setOrDelete("tag", tag.takeIf { it != defaultTag })
                }
            } else {
                // Clears all three image keys. The typed null selects the String overload of
                // setOrDelete.
                yamlMapping.setChildMapping("image") { listOf("registry", "repository", "tag").forEach { setOrDelete(it, null as String?) } }
            }

            // Makes the release's resource names follow the alias given by the caller.
            yamlMapping.setOrDelete("fullnameOverride", alias)
            yamlMapping.setChildMapping("auth") {
                // A blank database name deletes the key.
                setOrDelete("database", databaseProp.get().takeUnless { it.isBlank() })
                // The root password is written only when secrets are off and the field is
                // non-blank. In every other case the key is deleted.
                setOrDelete("rootPassword", adminPasswordProp.get().takeIf { !useSecrets && it.isNotBlank() })
                // When no custom user is chosen, any existing username and password keys stay as
                // they are in the mapping.
                if (createUserProp.get()) {
                    setOrDelete("username", userProp.get())
                    setOrDelete("password", passProp.get().takeIf { !useSecrets && it.isNotBlank() })
                }
                // Deleted when secrets are off, so a secret name that was written earlier does not
                // remain active.
                setOrDelete("existingSecret", secretProp.get().takeIf { useSecrets })
            }
            yamlMapping.setChildMapping("primary") {
                setChildMapping("persistence") {
                    // Only a disabled state is written, as enabled: false. With persistence on,
                    // the key is removed.
                    setOrDelete("enabled", persistenceProp.get().takeIf { !it })
                    // A blank claim name deletes existingClaim.
                    setOrDelete("existingClaim", pvcProp.get().takeIf { it.isNotBlank() })
                }
            }
            // With replication unchecked, the architecture and secondary keys are not touched
            // here.
            if (replicationProp.get()) {
                yamlMapping.setOrDelete("architecture", "replication")
                yamlMapping.setChildMapping("secondary") {
                    // A count of 0 or a negative count deletes replicaCount. A count of 3 writes
                    // replicaCount: 3.
                    setOrDelete("replicaCount", replicasCountProp.get().takeIf { it > 0 })
                }
            }
        }
    }
}
