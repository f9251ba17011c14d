/*
 * A node that HelmRefreshNodeAction can reload by calling refresh.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

interface RefreshableNode {
    fun refresh()
}
