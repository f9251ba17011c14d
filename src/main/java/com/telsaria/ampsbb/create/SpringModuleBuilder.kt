/*
 * Adds a Spring Boot entry to the new-project wizard, listed under the Java group, and takes its
 * name, description and icon from the registered SpringBuddyModuleType. The entry is offered only
 * when HProjectUtils.hasUltimateSubscription() returns false. createStep chains the pages in a
 * fixed order: the root step, the base name and location step, Git, the Spring step, asset
 * selection, and last a step that registers the new module in an existing root project.
 */
package com.telsaria.ampsbb.create

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.create.wizard.AddModuleToRootStep
import com.telsaria.ampsbb.create.wizard.AssetSelectorStep
import com.telsaria.ampsbb.create.wizard.NewSpringBuddyWizardStep
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.AbstractNewProjectWizardBuilder
import com.intellij.ide.wizard.GitNewProjectWizardStep
import com.intellij.ide.wizard.NewProjectWizardChainStep
import com.intellij.ide.wizard.RootNewProjectWizardStep
import com.intellij.ide.wizard.newProjectWizardBaseStepWithoutGap
import javax.swing.Icon

class SpringModuleBuilder : AbstractNewProjectWizardBuilder() {

    override fun getPresentableName(): String = SpringBuddyModuleType.getInstance().name

    override fun getDescription(): String = SpringBuddyModuleType.getInstance().description

    override fun getNodeIcon(): Icon = SpringBuddyModuleType.getInstance().getNodeIcon(false)

    override fun getParentGroup(): String {
        return "Java"
    }

    override fun isAvailable() = !HProjectUtils.hasUltimateSubscription()

    override fun createStep(context: WizardContext): NewProjectWizardChainStep<AddModuleToRootStep> {
        return NewProjectWizardChainStep.nextStep(RootNewProjectWizardStep(context)) {
            newProjectWizardBaseStepWithoutGap(it)
        }.nextStep {
            GitNewProjectWizardStep(it)
        }.nextStep {
            NewSpringBuddyWizardStep(it, this)
        }.nextStep {
            AssetSelectorStep(it)
        }.nextStep {
            // The asset step's parent is a NewSpringBuddyWizardStep, so the last step can reuse
            // that step's name, path and result directory.
            AddModuleToRootStep(it.parent)
        }
    }
}
