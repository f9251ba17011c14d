/*
 * Exposes on/off feature switches read from the IntelliJ registry under fixed key strings. Every
 * property getter asks the RegistryManager singleton again on each access and nothing is cached,
 * so a flag changed in the registry while the IDE runs is seen by the next read. The
 * completion-related switches are grouped in a nested object but read through the same manager.
 */
package com.telsaria.ampsbb

import com.intellij.openapi.util.registry.RegistryManager

object SpringBuddyRegistryKeys {

    /**
     * A getter rather than a stored value, so the manager is looked up on every flag read instead
     * of once at class load.
     */
    private val registryManager: RegistryManager
        get() = RegistryManager.getInstance()

    val isEnabledAwsDeployment: Boolean
        get() = registryManager.`is`("amplicode.registry.key.enable.deployment.aws")

    val isEnabledUnitTestGeneration: Boolean
        get() = registryManager.`is`("amplicode.registry.key.enable.test.generation")

    val isEnableTestActions: Boolean
        get() = registryManager.`is`("amplicode.registry.key.enable.test.actions")

    val isEnableWelcomeScreen: Boolean
        get() = registryManager.`is`("amplicode.registry.key.enable.welcome.screen")

    val isEnableServiceMethodsInlayIcons: Boolean
        get() = registryManager.`is`("amplicode.registry.key.enable.inlay.service.methods.security")

    val isTraceLongRunningScheduleCacheQueries: Boolean
        get() = registryManager.`is`("amplicode.registry.key.scheduled.cache.trace.queries")

    object Completion {
        val isEnableDelegateCompletion: Boolean
            get() = registryManager.`is`("amplicode.registry.key.enable.delegate.completion")
        val isEnableDelegateCompletionImmediate: Boolean
            get() = registryManager.`is`("amplicode.registry.key.enable.delegate.completion.immediate")
    }
}
