/*
 * Hands out the IocStateComponent for a project: the companion getIocState fetches this provider
 * as a project service and calls its open instance method, which by default returns one shared
 * DefaultIocStateComponent.
 */
package com.telsaria.ampjpb.config

import com.intellij.openapi.project.Project

open class IocStateComponentProvider {
    open fun getIocState(project: Project): IocStateComponent {
        // The same instance serves every project, so changing its settings affects all of them.
        return DefaultIocStateComponent.INSTANCE
    }

    class DefaultIocStateComponent : IocStateComponent() {
        override var useSmartBeanInjection: Boolean = true
        override var smartCompletionAvailability: SmartCompletionAvailability = SmartCompletionAvailability.ENABLE_CREATION
        override var beanInjectionMinSymbols: Int = 3

        companion object {
            val INSTANCE: DefaultIocStateComponent = DefaultIocStateComponent()
        }
    }

    companion object {
        fun getIocState(project: Project): IocStateComponent {
            return project.getService(IocStateComponentProvider::class.java).getIocState(project)
        }
    }
}
