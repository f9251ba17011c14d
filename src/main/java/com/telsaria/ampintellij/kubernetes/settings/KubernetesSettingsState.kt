/*
 * Application-wide Kubernetes and Helm settings bean. Each property is a BaseState delegate, so
 * every assignment raises the state's modification count that the owning component reports.
 */
package com.telsaria.ampintellij.kubernetes.settings

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.BaseState

class KubernetesSettingsState : BaseState(), PgKeepClassMembers {
    var kubectlPath: String? by string()

    var helmPath: String? by string()

    var apiVersion: String? by string()

    var helmMainValuesFile: String? by string()

    var helmValuesFilePattern: String? by string()

    var kubeconfigFiles: MutableList<String> by list()

    /**
     * Holds nested KubernetesContextState beans. defaultContext is a separate string, and nothing
     * here ties it to an entry in this list.
     */
    var contexts: MutableList<KubernetesContextState> by list()

    var defaultContext: String? by string()
}
