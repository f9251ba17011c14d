package com.telsaria.ampintellij.kubernetes.helm.view.nodes

/**
 * A node whose children load on demand (a loading placeholder shows until they are there) and
 * can be reloaded.
 */
interface LazyHelmNode : HelmNode, RefreshableNode
