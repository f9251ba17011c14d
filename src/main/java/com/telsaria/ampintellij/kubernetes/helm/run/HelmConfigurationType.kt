/*
 * Registers a "Helm" run configuration type with one deploy factory, which is created and added in
 * init; getInstance fetches the instance that the platform has registered.
 */
package com.telsaria.ampintellij.kubernetes.helm.run

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.intellij.execution.configurations.ConfigurationTypeBase
import com.intellij.execution.configurations.ConfigurationTypeUtil

class HelmConfigurationType : ConfigurationTypeBase(ID, "Helm", "Helm", KubernetesIcons.Helm.helm) {
    private val myFactory: HelmDeployConfigurationFactory

    init {
        myFactory = HelmDeployConfigurationFactory(this)
        addFactory(myFactory)
    }

    val factory: HelmDeployConfigurationFactory
        get() = myFactory

    companion object {
        /**
         * The factory's getId returns this same value.
         */
        const val ID = "amplicode-helm"

        fun getInstance(): HelmConfigurationType =
            ConfigurationTypeUtil.findConfigurationType(
                HelmConfigurationType::class.java
            )
    }
}
