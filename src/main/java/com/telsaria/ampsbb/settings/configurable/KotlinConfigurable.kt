/*
 * Provides a project settings page with one checkbox for the expressionBody preference. The
 * checkbox is bound to an observable property in a PropertyGraph, not to the stored state.
 * loadFromState copies the stored value into that property and saveToState copies it back.
 * isModified compares the two values, which tells the settings dialog whether Apply has anything
 * to write.
 */
package com.telsaria.ampsbb.settings.configurable

import com.telsaria.ampintellij.StateConfigurable
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel

class KotlinConfigurable(val project: Project) : StateConfigurable<KotlinProjectLocalState>(project) {

    companion object {

        const val ID = "com.telsaria.ampsbb.spring.kotlin"
    }

    private val pg: PropertyGraph = PropertyGraph("KotlinConfigurable")

    /**
     * Starts as true, matching the stored default, until loadFromState overwrites it.
     */
    private val expressionBody = pg.property<Boolean>(true)

    override fun getState(): KotlinProjectLocalState {
        return KotlinProjectLocalState.getInstance(project)
    }

    override fun saveToState(state: KotlinProjectLocalState) {
        state.expressionBody = expressionBody.get()
    }

    override fun loadFromState(state: KotlinProjectLocalState) {
        expressionBody.set(state.expressionBody)
    }

    override fun getDisplayName(): String = SpringBundle.message("configuration.kotlin.title")

    override fun createComponent(): DialogPanel {
        return panel {
            row {
                checkBox(SpringBundle.message("configuration.kotlin.expressionBody.title"))
                    .align(AlignX.FILL)
                    .bindSelected(expressionBody)
                    .comment(SpringBundle.message("configuration.kotlin.comment"))
            }
        }
    }

    /**
     * Compares the current checkbox value with the stored one rather than tracking edits, so
     * switching the box off and on again reports no change.
     */
    override fun isModified(): Boolean {
        return expressionBody.get() != getState().expressionBody
    }
}
