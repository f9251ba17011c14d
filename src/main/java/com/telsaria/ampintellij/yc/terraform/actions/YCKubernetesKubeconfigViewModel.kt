/*
 * Holds the kubeconfig dialog's state as observable properties in one PropertyGraph, with an empty
 * string when no initial value is given. The connection name feeds connectionProp, which looks the
 * name up in YCConnectionsManagementService.
 */
package com.telsaria.ampintellij.yc.terraform.actions

import com.telsaria.ampintellij.yc.connections.StoredYCConnection
import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform

class YCKubernetesKubeconfigViewModel(initialName: String? = null, initialConnection: String? = null) {
    val graph = PropertyGraph()

    val nameProp: GraphProperty<String> = graph.property(initialName ?: "")
    val connectionNameProp: GraphProperty<String> = graph.property(initialConnection ?: "")
    /**
     * Derived rather than stored: the connection object comes from the service lookup on the
     * current name and is never set directly.
     */
    val connectionProp: ObservableProperty<StoredYCConnection?> = connectionNameProp.transform {
        YCConnectionsManagementService.getInstance()
                .getConnection(it)
    }
}
