/*
 * Provides Helm chart support for the bitnami/mysql chart and a settings form whose choices are
 * written into a chart values YAML mapping. createConfigurable builds a Configurable. Its
 * mainContentPane lays out controls bound to observable properties from the base class graph, and
 * updateValues later reads those same properties to set or delete keys under image, auth,
 * primary.persistence and secondary. The properties are the only state shared between the form and
 * the YAML writer, so the form's bindings must update them before updateValues runs.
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
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import org.jetbrains.yaml.psi.YAMLMapping

class BitnamiMysqlChart : BaseHelmChartSupport() {
    override val id = "bitnami/mysql"
    override val title: String
        get() = KubernetesBundle.message("helm.bitnami.mysql.title")
    override val info = HelmChartSupport.Info(
        "mysql",
        "mysql",
        ChartRepositories.BITNAMI,
        ChartRepositories.BITNAMI_HOME
    )

    /**
     * Each call returns a new Configurable with fresh property values. It passes the image name,
     * the image prefix and the dialog title to the image-aware base configurable.
     */
    override fun createConfigurable(project: Project) =
        Configurable(
            "mysql",
            "bitnami/mysql",
            KubernetesBundle.message("helm.bitnami.mysql.title"),
            project
        )

    class Configurable(dockerImageName: String, dockerImagePrefix: String, dockerImageTitle: String, project: Project) :
        BaseHelmChartWithImageConfigurable(dockerImageName, dockerImagePrefix, dockerImageTitle, project) {

        // The initial values are what the form first shows: database creation on with the name
        // "mydb", user creation on, persistence on, secrets off, and replication off with one
        // replica.
        private val useSecretsProp = graph.property(false)
        private val secretProp = graph.property("")
        private val adminPasswordProp = graph.property("")
        private val createDatabaseProp = graph.property(true)
        private val databaseProp = graph.property("mydb")
        private val createUserProp = graph.property(true)
        private val userProp = graph.property("")
        private val passProp = graph.property("")
        private val persistenceProp = graph.property(true)
        private val pvcProp = graph.property("")
        private val replicationProp = graph.property(false)
        private val replicasCountProp = graph.property(1)

        // Returns a builder lambda rather than a panel, so no controls exist until the caller
        // applies it to a Panel.
        override fun mainContentPane(dialog: HDialogWrapper): Panel.() -> Unit = {
            group(KubernetesBundle.message("helm.common.authentication.group")) {
                row {
                    checkBox(KubernetesBundle.title("helm.bitnami.mysql.auth.database")).bindSelected(createDatabaseProp)
                    // The validation rule checks the checkbox state as well as the text, so a
                    // blank name is accepted while database creation is unchecked.
                    textField().bindText(databaseProp)
                        .align(AlignX.FILL)
                        .enabledIf(createDatabaseProp)
                        .addValidationRule(KubernetesBundle.message("helm.common.database.blank")) {
                            createDatabaseProp.get() && it.text.isBlank()
                        }
                }
                row {
                    checkBox(KubernetesBundle.title("helm.common.authentication.useSecrets")).bindSelected(useSecretsProp)
                    // The secret name is required only while the secrets checkbox is ticked;
                    // updateValues relies on this and writes existingSecret without its own blank
                    // check.
                    textField().bindText(secretProp)
                        .addValidationRule(KubernetesBundle.message("helm.common.authentication.secret.validation.blank")) {
                            useSecretsProp.get() && it.text.isBlank()
                        }
                        .align(AlignX.FILL)
                        .comment(KubernetesBundle.message("helm.bitnami.mysql.authentication.secret.comment"))
                        .enabledIf(useSecretsProp)
                }
                // This row is hidden while secrets are used, and updateValues also skips
                // rootPassword in that case, so a password typed earlier is not written.
                row(KubernetesBundle.title("helm.common.password.root")) {
                    textField().bindText(adminPasswordProp).align(AlignX.FILL)
                }.visibleIf(!useSecretsProp)
                row {
                    checkBox(KubernetesBundle.title("helm.bitnami.mariadb.auth.customUser")).bindSelected(createUserProp)
                    textField().bindText(userProp)
                        .addValidationRule(KubernetesBundle.message("helm.common.user.validation.blank")) {
                            createUserProp.get() && it.text.isBlank()
                        }
                        .align(AlignX.FILL)
                        .enabledIf(createUserProp)
                }
                // The user password is shown only when a custom user is created and secrets are
                // off. Its rule tests both flags, so a hidden empty field never blocks the dialog.
                panel {
                    indent {
                        row(KubernetesBundle.title("helm.common.password")) {
                            textField().bindText(passProp)
                                .align(AlignX.FILL)
                                .resizableColumn()
                                .addValidationRule(KubernetesBundle.message("helm.common.password.validation.blank")) {
                                    createUserProp.get() && !useSecretsProp.get() && it.text.isBlank()
                                }
                                .visibleIf(!useSecretsProp)
                        }.visibleIf(!useSecretsProp)
                    }
                }.visibleIf(createUserProp).align(AlignX.FILL)
            }
            this.advancedGroup(dialog::updateSizeDialog) {
                row {
                    checkBox(KubernetesBundle.message("helm.common.replication.enable")).bindSelected(replicationProp)
                }
                panel {
                    indent {
                        row(KubernetesBundle.title("helm.bitnami.mariadb.replication.replicasCount")) {
                            intTextField().bindIntText(replicasCountProp)
                                .applyToComponent { UiUtils.setEmptyState(this, "1") }
                                .align(AlignX.FILL)
                        }
                    }
                }.visibleIf(replicationProp).align(AlignX.FILL)
                // Toggling replication shows or hides the replica row and changes the panel
                // height, so the dialog is resized after each change.
                replicationProp.afterChange { dialog.updateSizeDialog() }
                row {
                    checkBox(KubernetesBundle.message("helm.common.persistence")).bindSelected(persistenceProp)
                }
                panel {
                    indent {
                        row(KubernetesBundle.title("helm.common.persistence.pvc")) {
                            textField().bindText(pvcProp).align(AlignX.FILL)
                        }
                    }
                }.visibleIf(persistenceProp).align(AlignX.FILL)
                persistenceProp.afterChange { dialog.updateSizeDialog() }
            }
        }

        // Edits the mapping in place. Most keys are written only when they differ from a chart
        // default and are deleted otherwise, so repeated calls with the same settings give the
        // same YAML.
        override fun updateValues(yamlMapping: YAMLMapping, alias: String) {
            val useSecrets = useSecretsProp.get()

            val image = imageProp.get()
            // Image values are written only when the chosen image differs from the default;
            // otherwise earlier image overrides are removed, so the chart's own image applies.
            if (image != null && image != defaultImage) {
                val (imageRegistry, imageRepository, imageTag) = DockerImageUtil.parseImageParts(image)
                // With a default image of "bitnami/mysql:8.0", this gives the tag "8.0" and the
                // repository "bitnami/mysql". If the default has no ':', both calls return the
                // whole string.
                val defaultTag = defaultImage?.substringAfterLast(':')
                val defaultRepository = defaultImage?.substringBeforeLast(':')
                yamlMapping.setChildMapping("image") {
                    // Images on "docker.io" write no registry key, and a repository or tag equal
                    // to the default is also left out.
                    setOrDelete("registry", imageRegistry.takeIf { it != "docker.io" })
                    setOrDelete("repository", imageRepository.takeIf { it != defaultRepository })
                    setOrDelete("tag", imageTag.takeIf { it != defaultTag })
                }
            } else {
                // The chosen image equals the default or is null, so the three image keys are
                // removed.
                yamlMapping.setChildMapping("image") { listOf("registry", "repository", "tag").forEach { setOrDelete(it, null as String?) } }
            }

            // The chart's full name is set to the alias passed in by the caller.
            yamlMapping.setOrDelete("fullnameOverride", alias)

            yamlMapping.setChildMapping("auth") {
                // The key is written only when database creation is turned off; when it is on, the
                // key is deleted, since true is the chart default.
                val createDatabase = createDatabaseProp.get()
                // For example, an unchecked box writes createDatabase: false, while a checked box
                // gives null and the key is deleted.
                setOrDelete("createDatabase", createDatabase.takeIf { !createDatabase })
                val database = databaseProp.get()
                // The database name is written only when creation is on and the name is not blank;
                // otherwise the key is removed.
                setOrDelete(
                    "database",
                    database.takeIf { createDatabaseProp.get() && !database.isBlank() }
                )
                val adminPassword = adminPasswordProp.get()
                setOrDelete("rootPassword", adminPassword.takeIf { !useSecrets && !adminPassword.isBlank() })
                // When user creation is off, the username and password keys are neither written
                // nor deleted, so any existing values stay in the mapping.
                if (createUserProp.get()) {
                    setOrDelete("username", userProp.get())
                    val password = passProp.get()
                    // The password is omitted under secrets, matching the hidden field in the
                    // form.
                    setOrDelete("password", password.takeIf { !useSecrets && !password.isBlank() })
                }
                val secret = secretProp.get()
                // With secrets off this passes null and removes existingSecret; with secrets on,
                // the form's rule keeps the value non-blank.
                setOrDelete("existingSecret", secret.takeIf { useSecrets })
            }

            yamlMapping.setChildMapping("primary") {
                setChildMapping("persistence") {
                    val enabled = persistenceProp.get()
                    setOrDelete("enabled", enabled.takeIf { !enabled }) // default - true

                    val pvc = pvcProp.get()
                    // The claim name is written whenever it is non-blank, even if persistence is
                    // turned off.
                    setOrDelete("existingClaim", pvc.takeIf { pvc.isNotBlank() })
                }
            }

            // When replication is off, the architecture and secondary keys are left as they are,
            // not reset.
            if (replicationProp.get()) {
                yamlMapping.setOrDelete("architecture", "replication")
                yamlMapping.setChildMapping("secondary") {
                    val replicas = replicasCountProp.get()
                    // A count of 0 or less deletes replicaCount; for example, 3 writes
                    // replicaCount: 3.
                    setOrDelete("replicaCount", replicas.takeIf { it > 0 })
                }
            }
        }
    }
}
