/*
 * Writes one config-server model into a module. It first adds any dependencies that the provider
 * registered for the model's class lists. Then, within write(project), it records whether the
 * provider's profile is enabled and lets the subclass persist the model through writeModel.
 */
package com.telsaria.ampsbb.cloud.server

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.model.dependency.CandidateDependency

abstract class CloudConfigConfigurer<T : CloudConfigServerModel.ConfigModel>(
    protected val provider: CloudConfigProvider<T>,
    protected val context: CloudConfigContext,
    protected open val model: T,
    parent: SpringModuleConfigurer? = null
) : SpringModuleConfigurer(HModule.of(context.module), parent) {

    private val configServerManager = CloudConfigServerManager.getInstance(project)
    override val propertySource: PropertySource? = context.propertySource

    override fun doConfigure() {
        addRequiredDependencies()
        write(project) {
            configServerManager.setEnabledConfiguration(context, provider.presentation.profileName, model.isEnabled)
            writeModel()
        }
    }

    abstract fun writeModel()

    private fun addRequiredDependencies() {
        collectDependencies().forEach {
            // Dependencies the build system already resolves are skipped, so they are not added a
            // second time.
            if (!buildSystem.hasResolvedDependency(it)) {
                buildSystem.addDependency(it)
            }
        }
    }

    private fun collectDependencies(): List<CandidateDependency> {
        return mutableListOf<CandidateDependency>().apply {
            // The provider is looked up by the model's runtime class rather than taken from the
            // provider field. If no provider matches, the list stays empty.
            CloudConfigProvider.provider<T, CloudConfigProvider<T>>(project, model.javaClass)
                ?.dependencies(context)
                ?.forEach { add(it) }
        }
    }
}
