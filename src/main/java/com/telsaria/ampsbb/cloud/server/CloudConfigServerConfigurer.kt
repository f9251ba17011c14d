/*
 * Sets up a module as a Spring Cloud Config server from a CloudConfigServerModel. doConfigure adds
 * the server dependency and version management first, then writes server and encryption properties
 * to the context's property source. It then hands each backend config model to its provider's
 * configurer. Only after the build system refreshes does it add the enabling annotation to a
 * Spring Boot application class.
 */
package com.telsaria.ampsbb.cloud.server

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.cloud.CloudCandidateDependencies
import com.telsaria.ampsbb.cloud.client.SpringCloudVersionSuggester
import com.telsaria.ampsbb.cloud.client.suggestForModule
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel.Encryption
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.model.dependency.BuildProperty
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.DeclaredBomModel
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.command.WriteCommandAction

class CloudConfigServerConfigurer(private val context: CloudConfigContext,
                                  private val model: CloudConfigServerModel,
                                  parent: SpringModuleConfigurer? = null
) : SpringModuleConfigurer(hModule = HModule.of(context.module), parent = parent) {
    /**
     * When the context has no property source, every server and encryption property write below is
     * skipped, but provider configurers and enabled flags still run.
     */
    override val propertySource: PropertySource? = context.propertySource
    /**
     * Stores, per provider profile, whether that backend configuration is enabled.
     */
    private val configManager = CloudConfigServerManager.getInstance(project)

    override fun doConfigure() {
        addRequiredDependencies()

        writeModel()

        // Deferred until the build refresh that follows adding the config server dependency. The
        // write command makes the annotation edit one named, undoable step.
        doAfterBuildSystemRefresh {
            WriteCommandAction.writeCommandAction(project).withName("Add Enable Config Server Annotation").run<RuntimeException> {
                addEnableServerAnnotation()
            }
        }
    }

    private fun addEnableServerAnnotation() {
        val beanSearch = BeanSearch.getInstance(project)
        val scope = context.module.moduleScope
        val springApp = beanSearch.querySpringBootApplications(scope)

        // Nothing changes if any application already has the annotation. Otherwise only the first
        // found application gets it, and none is touched when the module has no Spring Boot
        // application.
        if (springApp.none { it.hasAnnotation("org.springframework.cloud.config.server.EnableConfigServer") }) {
            springApp.firstOrNull()?.let {
                it.addAnnotation("org.springframework.cloud.config.server.EnableConfigServer")
            }
        }
    }

    private fun writeModel() {
        // Server settings and encryption are written in one write action; the per-provider configurers run
        // after it, in this configurer's task, so their steps join this configurer's lists.
        project.write {
            writeServerModel()
            writeEncryption()
        }
        writeConfigs()
    }

    private fun writeEncryption() {
        val encryption = model.encryption
        propertySource?.apply {
            // With type NONE no encryption keys are written or removed, so keys from an earlier
            // setup stay in the property source.
            if (encryption.type != Encryption.Type.NONE) {
                updateOrDeleteProperty("spring.cloud.config.server.encrypt.enabled") { "true" }
                updateOrDeleteProperty("spring.cloud.config.server.encrypt.plain-text-encrypt") { "true" }

                when (encryption.type) {
                    Encryption.Type.SYMMETRIC -> configureSymmetricEncryption(this, encryption)
                    Encryption.Type.ASYMMETRIC -> configureAsymmetricEncryption(this, encryption)
                    else -> {}
                }
            }
        }
    }

    private fun configureAsymmetricEncryption(source: PropertySource,
                                              encryption: Encryption) {
        // Inside run, location, password, alias and type are the keystore's own fields.
        encryption.keystore.run {
            source.updateOrDeleteProperty("encrypt.key-store.location") { location }
            source.updateOrDeleteProperty("encrypt.key-store.password") { password }
            source.updateOrDeleteProperty("encrypt.key-store.alias") { alias }
            source.updateOrDeleteProperty("encrypt.key-store.type") { type }
        }
    }

    private fun configureSymmetricEncryption(source: PropertySource,
                                             encryption: Encryption) {
        source.updateOrDeleteProperty("encrypt.key") { encryption.encryptionKey }
    }

    private fun writeServerModel() {
        // Each boolean goes in as its string form, for example "true", together with DEFAULT's
        // matching value as defaultValue.
        val default = CloudConfigServerModel.DEFAULT

        propertySource?.run {
            updateOrDeleteProperty(
                    "spring.cloud.config.server.bootstrap",
                    model.bootstrapServer.toString(), defaultValue = default.bootstrapServer.toString())

            updateOrDeleteProperty(
                    "spring.cloud.config.server.accept-empty",
                    model.acceptEmptyConfiguration.toString(), defaultValue = default.acceptEmptyConfiguration.toString())

            updateOrDeleteProperty(
                    "spring.cloud.config.server.fail-on-composite-error",
                    model.failOnCompositeError.toString(), defaultValue = default.failOnCompositeError.toString())

            // These string settings take the lambda form and have no default to compare against.
            updateOrDeleteProperty("spring.cloud.config.server.prefix") { model.prefix }
            updateOrDeleteProperty("spring.cloud.config.server.default-label") { model.defaultLabel }
            updateOrDeleteProperty("spring.cloud.config.server.default-application-name") { model.defaultApplicationName }
            updateOrDeleteProperty("spring.cloud.config.server.default-profile") { model.defaultProfile }
        }
    }

    private fun writeConfigs() {
        model.configModels.forEach {
            // The provider is looked up by the model's runtime class. With no matching provider,
            // that model gets neither a configurer run nor an enabled flag.
            val provider = CloudConfigProvider.provider(project, it.javaClass)
            // Passing this as parent links the provider's configurer to this configurer.
            val configurer = provider?.configurer(context, it, this)

            configurer?.apply {
                configure(true)
            }

            provider?.apply {
                // Each model's flag is stored under its provider's profile name in a separate
                // write action.
                project.write { configManager.setEnabledConfiguration(context, presentation.profileName, it.isEnabled) }
            }
        }
    }

    private fun addRequiredDependencies() {
        // Everything here is skipped when the dependency already resolves, so an existing project
        // gets no new version property or BOM. The cast needs the build system to be a
        // BuildSystemModule.
        if (!buildSystem.hasResolvedDependency(CloudCandidateDependencies.configServer)) {
            buildSystem.addDependency(CloudCandidateDependencies.configServer)
            val property = BuildProperty("springCloudVersion", "spring-cloud.version",
                                          SpringCloudVersionSuggester.suggestForModule(buildSystem as BuildSystemModule))
            buildSystem.properties.add(property)
            // The BOM version is read back through the property just added, so the BOM follows
            // whatever version the property holds.
            buildSystem.declaredBoms.add(DeclaredBomModel("org.springframework.cloud", "spring-cloud-dependencies",
                                                           buildSystem.getDependencyVersionByProperty(property)))
        }
    }
}
