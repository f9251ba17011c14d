/*
 * Holds the persisted settings of a Helm deploy configuration, each one saved under its OptionTag
 * name. Creating the namespace and rendering subchart notes default to true, waiting defaults to
 * false, and the wait timeout defaults to 300.
 */
package com.telsaria.ampintellij.kubernetes.helm.run

import com.intellij.execution.configurations.LocatableRunConfigurationOptions
import com.intellij.util.xmlb.annotations.OptionTag

class HelmDeployConfigurationOptions : LocatableRunConfigurationOptions() {
    @get:OptionTag("release_name")
    var releaseName by string()

    @get:OptionTag("kubeconfig")
    var kubeconfigPath by string()

    @get:OptionTag("context")
    var context by string()

    @get:OptionTag("namespace")
    var namespace by string()

    @get:OptionTag("create_namespace")
    var createNamespace by property(true)

    @get:OptionTag("render_subchart_notes")
    var renderSubchartNotes by property(true)

    @get:OptionTag("chart")
    var chart by string()

    /**
     * Stores values as string pairs, so values of any other type must be held as strings.
     */
    @get:OptionTag("values")
    var values by map<String, String>()

    @get:OptionTag("values_files")
    var valuesFiles by list<String>()

    @get:OptionTag("wait")
    var wait by property(false)

    @get:OptionTag("wait_timeout")
    var waitTimeout by property(300)

}
