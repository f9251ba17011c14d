/*
 * Holds project-level settings for bean injection, smart completion and test name templates, and
 * persists them as XML through the IDE's PersistentStateComponent mechanism. The platform calls
 * getState to serialize this same object and loadState to copy saved values back onto it, so the
 * instance callers get from getInstance stays the one live copy.
 */
package com.telsaria.ampsbb.settings.configurable

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampjpb.config.IocStateComponent
import com.telsaria.ampjpb.palette.bean.TypeInject
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil

@Service(Service.Level.PROJECT)
@State(
    name = "AmplicodeSpringConfig",
    storages = [Storage("../amplicode.xml")],
    category = SettingsCategory.PLUGINS
)
class SpringProjectSharedState : IocStateComponent(), PersistentStateComponent<SpringProjectSharedState>, PgKeepClassMembers {

    var injectStrategy: String = "via constructor"

    override var useSmartBeanInjection = true

    override var smartCompletionAvailability = SmartCompletionAvailability.ENABLE_CREATION

    override var beanInjectionMinSymbols = 3

    var useSmartDependencyPaste = true

    var prototypeInjectStrategy = TypeInject.CONSTRUCTOR_OR_AUTOWIRED

    var isRememberMyChoiceInjectType = false

    /**
     * The dollar sign is escaped, so the stored default is the literal placeholder text and not a
     * Kotlin string template.
     */
    var testClassNameTemplate = "\${className}Test"
    var testMethodNameTemplate = "\${methodName}Test"

    init {
        // Enables the inherited flag on every new instance; loadState runs later on the
        // constructed object.
        useLombokConstructorAnnotation = true
    }

    /**
     * Returning this lets the serializer read the current field values directly.
     */
    override fun getState() = this

    override fun loadState(state: SpringProjectSharedState) {
        // copyBean copies the properties of the deserialized instance into this one, so references
        // held elsewhere keep seeing the loaded values.
        XmlSerializerUtil.copyBean(state, this)
    }

    companion object {

        /**
         * The service is project-level, so each project gets its own instance.
         */
        fun getInstance(project: Project): SpringProjectSharedState = project.getService(SpringProjectSharedState::class.java)
    }
}
