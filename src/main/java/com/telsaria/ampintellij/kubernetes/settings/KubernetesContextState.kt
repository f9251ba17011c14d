/*
 * Persisted settings bean for a single Kubernetes context, holding its name and kubeconfig path as
 * nullable strings.
 */
package com.telsaria.ampintellij.kubernetes.settings

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.BaseState

class KubernetesContextState : BaseState(), PgKeepClassMembers {
    var name: String? by string()
    var kubeconfigPath: String? by string()
}
