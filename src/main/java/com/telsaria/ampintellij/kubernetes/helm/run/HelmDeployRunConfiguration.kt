/*
 * Runs a Helm deploy by handing its options and the execution environment to HelmState, and edits
 * them through HelmDeployConfigurationEditor.
 */
package com.telsaria.ampintellij.kubernetes.helm.run

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.LocatableConfigurationBase
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project

class HelmDeployRunConfiguration(project: Project, factory: ConfigurationFactory, name: String) :
    LocatableConfigurationBase<HelmDeployConfigurationOptions?>(project, factory, name) {

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? {
        return HelmState(this.options, environment)
    }

    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> {
        return HelmDeployConfigurationEditor(this, this.project)
    }

    /**
     * The cast succeeds because the factory declares HelmDeployConfigurationOptions as its options
     * class.
     */
    public override fun getOptions(): HelmDeployConfigurationOptions {
        return super.getOptions() as HelmDeployConfigurationOptions
    }

    /**
     * The suggested name is the release name, so this returns null while no release name is set.
     */
    override fun suggestedName(): String? {
        return options.releaseName
    }
}
