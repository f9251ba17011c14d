/*
 * Builds the project settings page for coding assistance: autowiring style, completion behaviour
 * and dependency paste. Each control is bound to a property of SpringProjectSharedState, and the
 * base class copies values between controls and that state on reset and apply. UI from
 * configurables registered under an extension point is appended below the built-in groups. After
 * applying, listeners are notified through fireApplied.
 */
package com.telsaria.ampsbb.settings.configurable

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampintellij.settings.fireApplied
import com.telsaria.ampjpb.config.IocStateComponent.SmartCompletionAvailability
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.palette.bean.TypeInject
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.options.BoundCompositeConfigurable
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.options.ex.ConfigurableWrapper
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindIntValue
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty

class IoCConfigurable(val project: Project) : BoundCompositeConfigurable<UnnamedConfigurable>(Constants.DISPLAY_NAME) {
    // for hide bean injection strategies in UI
    interface Hidden
    /**
     * A getter rather than a stored field, so each binding read or write calls
     * getInstance(project) and uses whatever instance it returns at that moment.
     */
    private val state get() = SpringProjectSharedState.getInstance(project)

    /**
     * Returns a fixed literal instead of Constants.DISPLAY_NAME, which is what the constructor
     * hands to the superclass.
     */
    override fun getDisplayName() = "Coding Assistance"

    /**
     * The wrapped extension configurables become the base class's configurables list, which is
     * appended to the panel at its end.
     */
    override fun createConfigurables(): MutableList<UnnamedConfigurable> =
        ConfigurableWrapper.createConfigurables(AmplicodeCodeCompletionConfigurableEP.EP_NAME)

    override fun createPanel(): DialogPanel {
        return panel {
            group("Autowiring Code Style") {
                buttonsGroup {
                    row {
                        label(SettingsResourceBundle.title("default.beans.inject.strategy"))
                        // The radio value is the injector's name string, which is why the group
                        // binds to injectStrategy as String; injectors implementing Hidden get no
                        // button.
                        BeanInjector.getAll(project).asSequence()
                            .filter { it !is Hidden }
                            .forEach { injector ->
                                radioButton(injector.text, injector.name).gap(RightGap.SMALL)
                                    .applyToComponent { toolTipText = injector.getDescription() }
                            }
                    }
                }.bind(state::injectStrategy.toMutableProperty(), String::class.java)

                buttonsGroup {
                    row {
                        label(SpringBundle.title("inject.prototype.beans.using"))
                        // Here the enum constant itself is the radio value, so
                        // prototypeInjectStrategy stores a TypeInject directly.
                        TypeInject.values().forEach { type ->
                            radioButton(type.title, type).gap(RightGap.SMALL)
                                .applyToComponent { toolTipText = type.getDescription() }
                        }
                    }
                }.bind(state::prototypeInjectStrategy.toMutableProperty(), TypeInject::class.java)

                row {
                    checkBox(SettingsResourceBundle.message("smart.bean.injection"))
                        .bindSelected(state::useSmartBeanInjection)
                    contextHelp(SettingsResourceBundle.message("smart.bean.injection.help"))
                }
                row {
                    checkBox("Use Lombok constructor annotations").bindSelected(state::useLombokConstructorAnnotation)
                }
                row {
                    checkBox(SettingsResourceBundle.message("smart.bean.injection.injectToBeanMethodSignature"))
                        .bindSelected(state::injectToBeanMethodSignature)
                }
            }
            group(ToolWindowResourceBundle.message("enable.completion")) {

                buttonsGroup {
                    // Each enum entry gets its own row, built by smartCompletionRadioButton, so
                    // the options stack vertically instead of sharing one row.
                    SmartCompletionAvailability.entries.forEach {
                        smartCompletionRadioButton(it)
                    }
                }.bind(state::smartCompletionAvailability.toMutableProperty(), SmartCompletionAvailability::class.java)

                row {
                    text(ToolWindowResourceBundle.message("show.bean.injection.completion.on")).gap(RightGap.SMALL)

                    // Allows 0 to 99 in steps of 1, and the value is written straight into
                    // beanInjectionMinSymbols.
                    spinner(0..99, 1).gap(RightGap.SMALL).bindIntValue(state::beanInjectionMinSymbols)

                    text(ToolWindowResourceBundle.message("symbols"))
                }.topGap(TopGap.MEDIUM)
                row {
                    comment(ToolWindowResourceBundle.message("bean.injection.symbols.comment"))
                }
            }
            group(SettingsResourceBundle.message("smart.dependency.paste.group.title")) {
                row {
                    checkBox(SettingsResourceBundle.message("smart.dependency.paste.enable"))
                        .bindSelected(state::useSmartDependencyPaste)
                }
                row {
                    comment(SettingsResourceBundle.message("smart.dependency.paste.comment"))
                }
            }
            // Extension panels come after the three built-in groups, in the order the extension
            // point returns them.
            configurables.forEach { appendDslConfigurable(it) }
        }
    }

    override fun apply() {
        // The base apply runs first so the bound values are already stored in the shared state
        // when fireApplied is called.
        super.apply()

        fireApplied(this, project)
    }

    /**
     * Matches on the injector's name text; any name other than the three listed yields null, which
     * leaves that button without a tooltip.
     */
    private fun BeanInjector.getDescription() = when (name) {
        "via constructor" -> SettingsResourceBundle.message("default.beans.inject.strategy.constructor")
        "via field" -> SettingsResourceBundle.message("default.beans.inject.strategy.field")
        "via setter method" -> SettingsResourceBundle.message("default.beans.inject.strategy.setter")
        else -> null
    }

    /**
     * The when has no else branch, so adding a TypeInject constant fails compilation here until it
     * gets a description; each message receives "prototype bean" as its argument.
     */
    private fun TypeInject.getDescription(): String {
        val beanName = "prototype bean"
        return when (this) {
            TypeInject.CONSTRUCTOR_OR_AUTOWIRED -> SpringBundle.message("help.label.constructor", beanName)
            TypeInject.LOOKUP -> SpringBundle.message("help.label.lookup", beanName)
            TypeInject.OBJECT_FACTORY -> SpringBundle.message("help.label.object.factory", beanName)
        }
    }

    private fun Panel.smartCompletionRadioButton(option: SmartCompletionAvailability) {
        row {
            // Exhaustive over SmartCompletionAvailability, so a new entry must get a caption here
            // before the code compiles.
            val caption = when (option) {
                SmartCompletionAvailability.DISABLE ->
                    SettingsResourceBundle.message("smart.completion.availability.disable.caption")
                SmartCompletionAvailability.ENABLE_EXISTING ->
                    SettingsResourceBundle.message("smart.completion.availability.enableExisting.caption")
                SmartCompletionAvailability.ENABLE_CREATION ->
                    SettingsResourceBundle.message("smart.completion.availability.enableCreation.caption")
            }
            val radioButtonCell = radioButton(caption, option)
            // Only the two enabling options have an example; DISABLE falls to the else branch and
            // gets an empty comment under its button.
            val exampleComment = when (option) {
                SmartCompletionAvailability.ENABLE_EXISTING ->
                    SettingsResourceBundle.message("smart.completion.availability.enableExisting.example")
                SmartCompletionAvailability.ENABLE_CREATION ->
                    SettingsResourceBundle.message("smart.completion.availability.enableCreation.example")
                else -> ""
            }
            radioButtonCell.comment(exampleComment)
        }
    }

    object Constants {
        /**
         * Read once when the object is first used, so the message is looked up a single time and
         * not per page.
         */
        val DISPLAY_NAME: String = SettingsResourceBundle.message("DisplayName.codingAssistance")
        const val ID = "com.telsaria.ampsbb.spring.prototype"
    }
}
