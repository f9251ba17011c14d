package com.telsaria.ampjpb.config

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

/**
 * State of IO/DI module plugin
 */
abstract class IocStateComponent {

    /**
     * Setters and getters are reached only through serialization, hence the unused suppression.
     */
    @Suppress("unused") // for serializing
    var useLombokConstructorAnnotation: Boolean = false

    /**
     * Whether to use method signature with entity when injecting Bean in arguments
     */
    @Suppress("unused") // for serializing
    var injectToBeanMethodSignature: Boolean = true

    /**
     * Should plugin use extended smart completion to inject beans to entities
     */
    abstract var useSmartBeanInjection: Boolean

    /**
     * Should plugin offer smart completion when step "Inject beans" is on?
     */
    abstract var smartCompletionAvailability: SmartCompletionAvailability

    /**
     * Min symbols to execute smart completion inside editor of entity.
     *
     * Smart completion is used to inject beans to entity
     */
    abstract var beanInjectionMinSymbols: Int

    /**
     * True only for DISABLE; both ENABLE values count as available.
     */
    val isSmartCompletionNotAvailable: Boolean
        get() = smartCompletionAvailability == SmartCompletionAvailability.DISABLE

    /**
     * The registry key takes precedence: when set, silent completion is used whatever
     * beanInjectionMinSymbols holds.
     */
    fun getCompletionStrategy(project: Project): CompletionStrategy {
        // silent mode is switched on through this registry key
        val registryKey = "amplicode.registry.key.code.completion.silent.mode"
        val isSilent = Registry.`is`(registryKey)

        return if (isSilent) {
            CompletionStrategy.Silent()
        } else {
            object : CompletionStrategy.SymbolsLimit() {
                /**
                 * Read once when the strategy is created from the project-level IoC state, not
                 * from this instance, so later setting changes need a new strategy.
                 */
                private val minLowercasePrefixSize = IocStateComponentProvider.getIocState(project).beanInjectionMinSymbols

                override fun getMinLowercasePrefixSize() = minLowercasePrefixSize
            }
        }
    }

    enum class SmartCompletionAvailability {
        DISABLE, ENABLE_EXISTING, ENABLE_CREATION
    }
}
