/*
 * Describes the PostgreSQL chart from the Bitnami repository and builds a settings form whose
 * answers are written into the chart's values YAML. The chart class gives an id, a localized title
 * and repository info, and createConfigurable returns a Configurable tied to the project. The
 * Configurable holds every form answer in graph properties: mainContentPane binds them to
 * checkboxes and text fields, and updateValues later reads them back into keys under image, auth,
 * primary.persistence and readReplicas. Many answers that match the form's starting values are
 * passed to setOrDelete as null instead of being written.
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
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * The chart entry itself holds no form state; all user input lives in the nested Configurable
 * created per project.
 */
class BitnamiPostgresqlChart : BaseHelmChartSupport() {

    override val id: String
        get() = "bitnami/postgresql"

    override val title: String
        get() = KubernetesBundle.message("helm.bitnami.postgresql.title")

    /**
     * The chart name "postgresql" is given twice, together with the Bitnami repository and its
     * home page from ChartRepositories.
     */
    override val info: HelmChartSupport.Info = HelmChartSupport.Info("postgresql","postgresql", ChartRepositories.BITNAMI,
        ChartRepositories.BITNAMI_HOME)

    override fun createConfigurable(project: Project): Configurable {
        // The image name "postgresql" and prefix "bitnami/postgresql" are passed to the base image
        // configurable, which supplies imageProp and defaultImage used in updateValues.
        return Configurable("postgresql", "bitnami/postgresql",
            KubernetesBundle.message("helm.bitnami.postgresql.title"), project)
    }

    /**
     * Each property below starts at the value the form shows first and is read back by
     * updateValues, so changing a starting value also changes which keys updateValues writes or
     * clears.
     */
    class Configurable(dockerImageName: String, dockerImagePrefix: String, dockerImageTitle: String, project: Project) :
        BaseHelmChartWithImageConfigurable(dockerImageName, dockerImagePrefix, dockerImageTitle, project) {

        /**
         * When on, the password fields are hidden and the secret name and key-name fields take
         * their place.
         */
        private val useSecretsProp = graph.property(false)
        private val secretProp = graph.property("")
        /**
         * Key names inside the existing secret; updateValues drops either one when it is left
         * blank.
         */
        private val adminPasswordKeyProp = graph.property("postgres-admin-password")
        private val userPasswordKeyProp = graph.property("postgres-password")

        private val enablePostgresUserProp = graph.property(true)

        /**
         * Left empty, the field shows "(random)" and updateValues does not write postgresPassword.
         */
        private val postgresPasswordProp = graph.property("")

        private val createDatabaseProp = graph.property(true)
        private val databaseProp = graph.property("mydb")

        private val createUserProp = graph.property(true)
        private val userProp = graph.property("")
        private val passProp = graph.property("")

        private val persistenceProp = graph.property(true)
        private val pvcProp = graph.property("")

        private val replicationProp = graph.property(false)
        /**
         * Starts at 1; updateValues only writes replicaCount when the value is above zero.
         */
        private val replicasCountProp = graph.property(1)

        /**
         * Returns a builder lambda instead of building the panel here, so the base class decides
         * when the rows are added.
         */
        override fun mainContentPane(dialog: HDialogWrapper): Panel.() -> Unit {
            return {
                group(KubernetesBundle.message("helm.common.authentication.group")) {
                    row {
                        checkBox(KubernetesBundle.title("helm.common.authentication.useSecrets")).bindSelected(
                            useSecretsProp)
                        textField().bindText(secretProp)
                            .addValidationRule(KubernetesBundle.message("helm.common.authentication.secret.validation.blank")) {
                                // A blank secret name fails validation only while the secrets
                                // checkbox is ticked.
                                useSecretsProp.get() && it.text.isBlank()
                            }
                            .align(AlignX.FILL)
                            .enabledIf(useSecretsProp)
                    }

                    row {
                        checkBox(KubernetesBundle.message("helm.bitnami.postgresql.auth.enablePostgres"))
                            .bindSelected(enablePostgresUserProp)
                    }

                    panel {
                        indent {
                            // The plain password row and the key-name row are shown in turn, so
                            // only one of them is visible at any time.
                            row(KubernetesBundle.title("helm.common.password")) {
                                textField().bindText(postgresPasswordProp)
                                    .applyToComponent { setEmptyState("(random)") }
                                    .align(AlignX.FILL)
                            }.visibleIf(useSecretsProp.not())
                            row(KubernetesBundle.title("helm.bitnami.postgresql.auth.passwordKey")) {
                                textField().bindText(adminPasswordKeyProp)
                                    .align(AlignX.FILL)
                            }.visibleIf(useSecretsProp)
                        }
                    }.visibleIf(enablePostgresUserProp)
                        .align(AlignX.FILL)

                    // Showing or hiding the nested panel changes the form's height, so the dialog
                    // is resized after each toggle.
                    enablePostgresUserProp.afterChange { dialog.updateSizeDialog() }

                    row {
                        checkBox(KubernetesBundle.title("helm.bitnami.postgresql.auth.customUser")).bindSelected(
                            createUserProp)
                        textField().bindText(userProp)
                            .cellValidation { }
                            .addValidationRule(KubernetesBundle.message("helm.bitnami.postgresql.auth.customUser.validation.blank")) {
                                createUserProp.get() && it.text.isBlank()
                            }
                            .align(AlignX.FILL)
                            .enabledIf(createUserProp)
                    }

                    panel {
                        indent {
                            row(KubernetesBundle.title("helm.common.password")) {
                                textField().bindText(passProp)
                                    .align(AlignX.FILL)
                                    .resizableColumn()
                                    .addValidationRule(KubernetesBundle.message("helm.bitnami.postgresql.auth.userPassword.validation.blank")) {
                                        // A user password is required only when a custom user is
                                        // created and no secret supplies it.
                                        createUserProp.get() && !useSecretsProp.get() && it.text.isBlank()
                                    }
                                    .visibleIf(useSecretsProp.not())
                            }

                            row(KubernetesBundle.title("helm.bitnami.postgresql.auth.passwordKey")) {
                                textField().bindText(userPasswordKeyProp)
                                    .align(AlignX.FILL)
                            }.visibleIf(useSecretsProp)
                        }
                    }.visibleIf(createUserProp)
                        .align(AlignX.FILL)

                    createUserProp.afterChange { dialog.updateSizeDialog() }

                    row {
                        checkBox(KubernetesBundle.title("helm.bitnami.postgresql.auth.database")).bindSelected(
                            createDatabaseProp)
                        textField().bindText(databaseProp)
                            .align(AlignX.FILL)
                            .enabledIf(createDatabaseProp)
                    }
                }

                // Rows in this group are hidden by default; the callback resizes the dialog when
                // the group is expanded or collapsed.
                advancedGroup(dialog::updateSizeDialog) {
                    row {
                        checkBox(KubernetesBundle.message("helm.common.replication.enable"))
                            .bindSelected(replicationProp)
                    }

                    panel {
                        indent {
                            row(KubernetesBundle.title("helm.bitnami.postgresql.replication.replicasCount")) {
                                intTextField().bindIntText(replicasCountProp)
                                    .applyToComponent { setEmptyState("1") }
                                    .align(AlignX.FILL)
                            }
                        }
                    }.visibleIf(replicationProp)
                        .align(AlignX.FILL)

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
                    }.visibleIf(persistenceProp)
                        .align(AlignX.FILL)

                    persistenceProp.afterChange { dialog.updateSizeDialog() }
                }
            }
        }

        /**
         * Each setOrDelete call either writes a key or clears it when given null, so running this
         * again on the same mapping replaces earlier answers instead of piling them up.
         */
        override fun updateValues(yamlMapping: YAMLMapping, alias: String) {
            val useSecrets = useSecretsProp.get()

            val chartImage = this.imageProp.get()
            // Image keys are written only when the chosen image differs from the default;
            // otherwise any earlier image overrides are removed.
            if (chartImage != null && chartImage != defaultImage) {
                val (imageRegistry, imageRepository, imageTag) = DockerImageUtil.parseImageParts(chartImage)
                // Splits the default image on its last colon; for an image such as
                // "bitnami/postgresql:16" this gives tag "16" and repository "bitnami/postgresql".
                val defaultImageTag = defaultImage?.substringAfterLast(':')
                val defaultRepository = defaultImage?.substringBeforeLast(':')

                yamlMapping.setChildMapping("image") {
                    setOrDelete("registry",
                        if (imageRegistry != "docker.io") imageRegistry else null)
                    setOrDelete("repository",
                        if (imageRepository != defaultRepository) imageRepository else null)
                    setOrDelete("tag",
                        if (imageTag != defaultImageTag) imageTag else null)
                }
            } else {
                // With the default or no image chosen, all three image keys are cleared.
                yamlMapping.setChildMapping("image") { listOf("registry", "repository", "tag").forEach { setOrDelete(it, null as String?) } }
            }

            // The release alias is written as fullnameOverride.
            yamlMapping.setOrDelete("fullnameOverride", alias)

            yamlMapping.setChildMapping("auth") {
                val enable = enablePostgresUserProp.get()
                // takeUnless turns true into null, so an enabled postgres user clears the key and
                // only false is written.
                setOrDelete("enablePostgresUser", enable.takeUnless { enable })

                val postgresPassword = postgresPasswordProp.get()
                // A blank password or secret mode clears postgresPassword.
                setOrDelete("postgresPassword",
                    postgresPassword.takeIf { !useSecrets && postgresPassword.isNotBlank() })

                // With the custom user box unticked, username and password are not touched, so
                // values written earlier stay in the YAML.
                if (createUserProp.get()) {
                    setOrDelete("username", userProp.get())
                    val password = passProp.get()
                    // In secret mode the password comes from the secret, so the plain key is
                    // cleared.
                    setOrDelete("password", password.takeIf { !useSecrets })
                }

                val database = databaseProp.get()
                // With the database box unticked, the database key is cleared even if the field
                // still holds a name.
                setOrDelete("database", database.takeIf { createDatabaseProp.get() })

                val secretName = secretProp.get()
                // existingSecret is set only in secret mode and cleared otherwise.
                setOrDelete("existingSecret", secretName.takeIf { useSecrets })
                // secretKeys is only edited in secret mode; with secrets off, keys written earlier
                // are left in place.
                if (useSecrets) {
                    setChildMapping("secretKeys") {
                        val adminPasswordKey = adminPasswordKeyProp.get()
                        setOrDelete("adminPasswordKey",
                            adminPasswordKey.takeIf { it.isNotBlank() })
                        val postgresPasswordKey = userPasswordKeyProp.get()
                        setOrDelete("userPasswordKey",
                            postgresPasswordKey.takeIf { it.isNotBlank() })
                    }
                }
            }

            yamlMapping.setChildMapping("primary") {
                setChildMapping("persistence") {
                    val persistenceEnabled = persistenceProp.get()
                    // As with enablePostgresUser, true clears the key and only false is written.
                    setOrDelete("enabled", persistenceEnabled.takeUnless { it })

                    val pvc = pvcProp.get()
                    // A blank claim name is cleared.
                    setOrDelete("existingClaim", pvc.takeIf { it.isNotBlank() })
                }
            }

            // With replication off, architecture and readReplicas are not touched, so an earlier
            // replication setup stays in the YAML.
            if (replicationProp.get()) {
                yamlMapping.setOrDelete("architecture", "replication")

                yamlMapping.setChildMapping("readReplicas") {
                    val replicasCount = replicasCountProp.get()
                    // A count of 0 or below clears replicaCount; 3, for example, is written as is.
                    setOrDelete("replicaCount", replicasCount.takeIf { it > 0 })
                }
            }
        }
    }

}
