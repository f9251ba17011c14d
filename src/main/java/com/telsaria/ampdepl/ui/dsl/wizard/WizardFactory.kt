/*
 * Builds a wizard dialog from a DSL block: the block runs against a fresh WizardImpl that collects
 * steps, then SimpleDeploymentWizard turns them into dialog pages.
 */
@file:JvmName("WizardKt")

package com.telsaria.ampdepl.ui.dsl.wizard

import com.telsaria.ampdepl.ui.dsl.wizard.impl.SimpleDeploymentWizard
import com.telsaria.ampdepl.ui.dsl.wizard.impl.WizardImpl
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.ide.wizard.Step
import com.intellij.openapi.project.Project

fun wizard(project: Project, title: String = "", init: Wizard.() -> Unit) : AbstractWizard<Step> {
    // The block runs completely before the dialog is constructed, so every step exists when the
    // wizard registers them.
    val wizardConfig = WizardImpl().also { it.init() }
    return SimpleDeploymentWizard(project, title, wizardConfig)
}
