/*
 * Defines Helm chart support for the Bitnami MongoDB chart: the chart object identifies itself and
 * creates a Configurable dialog model. The Configurable keeps its settings in observable
 * properties bound to a Kotlin UI DSL form, where checkboxes enable, show or hide dependent fields
 * and drive validation. updateValues then reads the same properties and writes them into a chart
 * values YAML mapping under the image, fullnameOverride, auth and persistence keys. Many keys are
 * written only when they differ from a default or apply to the current mode, and receive null
 * otherwise.
 */
package com.telsaria.ampintellij.kubernetes.helm.charts.impl

import com.intellij.ui.dsl.builder.Panel
import com.telsaria.ampdepl.ui.components.advancedGroup
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addTextItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setChildMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setChildSequence
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import com.telsaria.ampintellij.docker.util.DockerImageUtil
import com.telsaria.ampintellij.kubernetes.KubernetesBundle
import com.telsaria.ampintellij.kubernetes.helm.charts.ChartRepositories
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupport
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import org.jetbrains.yaml.psi.YAMLMapping

class BitnamiMongoDbChart : BaseHelmChartSupport() {

    override val id: String
        get() = "bitnami/mongodb"

    override val title: String
        get() = KubernetesBundle.message("helm.bitnami.mongodb.title")

    override val info = HelmChartSupport.Info(
            "mongodb",
            "mongodb",
            ChartRepositories.BITNAMI,
            ChartRepositories.BITNAMI_HOME
    )

    override fun createConfigurable(project: Project): Configurable {
        // The image name, image prefix and title passed here go to
        // BaseHelmChartWithImageConfigurable, which supplies imageProp and defaultImage used in
        // updateValues.
        return Configurable("mongodb", "bitnami/mongodb", KubernetesBundle.message("helm.bitnami.mongodb.title"), project)
    }

    class Configurable(
            dockerImageName: String,
            dockerImagePrefix: String,
            dockerImageTitle: String,
            project: Project
    ) : BaseHelmChartWithImageConfigurable(dockerImageName, dockerImagePrefix, dockerImageTitle, project) {

        /**
         * Each property is both the form binding and the source for updateValues, so the defaults
         * here (root user, mydb database, custom user on, persistence on) are what a fresh dialog
         * writes.
         */
        private val useSecretsProp = graph.property(false)
        private val secretProp = graph.property("")
        private val adminUserProp = graph.property("root")
        private val adminPasswordProp = graph.property("")
        private val databaseProp = graph.property("mydb")
        private val createUserProp = graph.property(true)
        private val userProp = graph.property("")
        private val passProp = graph.property("")

        private val persistenceProp = graph.property(true)
        private val pvcProp = graph.property("")

        /**
         * Returns a builder lambda rather than building at once; the caller applies it to a Panel.
         */
        override fun mainContentPane(dialog: HDialogWrapper): Panel.() -> Unit = {
            group(KubernetesBundle.message("helm.common.authentication.group")) {
                row {
                    label(KubernetesBundle.title("helm.common.auth.database"))

                    // The rule's lambda returns true when the value is invalid, so a blank
                    // database name is rejected.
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
                                // The secret name is only required while the secrets checkbox is
                                // ticked; with it unticked a blank field passes and is ignored by
                                // updateValues.
                                useSecretsProp.get() && it.text.isBlank()
                            }
                            .align(AlignX.FILL)
                            .comment(KubernetesBundle.message("helm.bitnami.mongodb.authentication.secret.comment"))
                            .enabledIf(useSecretsProp)
                }

                row(KubernetesBundle.title("helm.common.user.root")) {
                    textField()
                            .bindText(adminUserProp)
                            .align(AlignX.FILL)
                            .resizableColumn()
                            .columns(20)
                            .validationOnApply {
                                val text = it.text
                                when {
                                    text.isBlank() -> error(KubernetesBundle.message("helm.common.user.error.empty"))
                                    it.text.contains(" ") -> error(KubernetesBundle.message("helm.common.user.error.space"))
                                    else -> null
                                }
                            }
                }

                // Hidden while secrets are used, since the root password would then come from the
                // secret and updateValues does not write it.
                row(KubernetesBundle.title("helm.common.password.root")) {
                    textField()
                            .bindText(adminPasswordProp)
                            .align(AlignX.FILL)

                }.visibleIf(!useSecretsProp)

                row {
                    checkBox(KubernetesBundle.title("helm.bitnami.mariadb.auth.customUser"))
                            .bindSelected(createUserProp)

                    textField()
                            .bindText(userProp)
                            .addValidationRule(KubernetesBundle.message("helm.common.user.validation.blank"), {
                                // A blank username is an error only while a custom user is
                                // requested.
                                createUserProp.get() && it.text.isBlank()
                            })
                            .align(AlignX.FILL)
                            .enabledIf(createUserProp)
                }

                panel {
                    indent {
                        row(KubernetesBundle.title("helm.common.password")) {
                            textField()
                                    .bindText(passProp)
                                    .align(AlignX.FILL)
                                    .resizableColumn()
                                    .addValidationRule(KubernetesBundle.message("helm.common.password.validation.blank"), {
                                        // Requires a password only when a custom user is created
                                        // and secrets are off, matching the hidden row and the
                                        // condition used in updateValues.
                                        createUserProp.get() && !useSecretsProp.get() && it.text.isBlank()
                                    })
                                    .visibleIf(!useSecretsProp)
                        }.visibleIf(!useSecretsProp)
                    }
                }.visibleIf(createUserProp).align(AlignX.FILL)
            }

            advancedGroup(dialog::updateSizeDialog) {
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

                // Showing or hiding the PVC panel changes the dialog height, so the dialog is
                // resized after each toggle.
                persistenceProp.afterChange {
                    dialog.updateSizeDialog()
                }
            }
        }

        override fun updateValues(yamlMapping: YAMLMapping, alias: String) {
            val useSecrets = useSecretsProp.get()

            // Only image parts that differ from the chart defaults are written
            val image = imageProp.get()
            // Image keys are written only when the chosen image differs from the default; picking
            // the default again removes any earlier image overrides.
            if (image != null && image != defaultImage) {
                val (imageRegistry, imageRepository, imageTag) = DockerImageUtil.parseImageParts(image)
                // substringAfterLast and substringBeforeLast return the whole string when there is
                // no colon; for a default of bitnami/mongodb:6.0 they give tag 6.0 and repository
                // bitnami/mongodb.
                val defaultTag = defaultImage?.substringAfterLast(':')
                val defaultRepository = defaultImage?.substringBeforeLast(':')
                yamlMapping.setChildMapping("image") {
                    // The docker.io registry is treated as the implicit default, so it becomes
                    // null instead of being written.
                    this.setOrDelete("registry", imageRegistry.takeIf { it != "docker.io" })
                    this.setOrDelete("repository", imageRepository.takeIf { it != defaultRepository })
                    this.setOrDelete("tag", imageTag.takeIf { it != defaultTag })
                }
            } else {
                // Every image key receives null, so none is left holding an earlier override.
                yamlMapping.setChildMapping("image") { listOf("registry", "repository", "tag").forEach { setOrDelete(it, null as String?) } }
            }
            // The release alias becomes fullnameOverride on each update.
            yamlMapping.setOrDelete("fullnameOverride", alias)

            yamlMapping.setChildMapping("auth") {
                // A blank database name skips the databases key, leaving it untouched.
                if (databaseProp.get().isNotBlank()) {
                    this.setChildSequence("databases", emptyList()) {
                        this.addTextItem(databaseProp.get())
                    }
                }

                val adminUser = adminUserProp.get()
                // takeIf yields null for a blank root user, so no empty rootUser is written.
                this.setOrDelete("rootUser", adminUser.takeIf { adminUser.isNotBlank() })

                val adminPassword = adminPasswordProp.get()
                // With secrets on, or with a blank password, rootPassword receives null even if a
                // value was typed earlier.
                this.setOrDelete("rootPassword", adminPassword.takeIf { !useSecrets && adminPassword.isNotBlank() })

                // With the custom user unticked, nothing is written for usernames or passwords.
                if (createUserProp.get()) {

                    this.setChildSequence("usernames", emptyList()) {
                        // The username is added without a blank check; validation on the form
                        // keeps it non-blank while this branch runs.
                        this.addTextItem(userProp.get())
                    }

                    // The custom password follows the same rule as rootPassword: skipped when
                    // secrets are used or the field is blank.
                    if (!useSecrets && passProp.get().isNotBlank()) {
                        this.setChildSequence("passwords", emptyList()) {
                            this.addTextItem(passProp.get())
                        }
                    }
                }

                val secret = secretProp.get()
                // existingSecret is written whenever secrets are on, and receives null otherwise.
                this.setOrDelete("existingSecret", secret.takeIf { useSecrets })
            }

            yamlMapping.setChildMapping("persistence") {
                val enabled = persistenceProp.get()
                // takeUnless inverts the flag: ticked persistence gives null, unticked writes
                // enabled false, so only the non-default choice is written.
                this.setOrDelete("enabled", enabled.takeUnless { enabled })

                val pvc = pvcProp.get()
                // A blank claim name receives null.
                this.setOrDelete("existingClaim", pvc.takeIf { pvc.isNotBlank() })
            }
        }
    }
}
