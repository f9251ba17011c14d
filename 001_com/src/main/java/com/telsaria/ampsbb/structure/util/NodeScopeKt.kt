@file:JvmName("NodeScopeKt")

package com.telsaria.ampsbb.structure.util

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampsbb.structure.ScopedNode
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.psi.search.GlobalSearchScope

/**
 * Null when the event carries no node or the node is not a ScopedNode.
 */
fun AnActionEvent.getNodeScope(): NodeScope? = node()
    ?.let { (it as? ScopedNode)?.nodeScope }

/**
 * Both of these scopes exclude tests. Only sourcesWithLibsScope adds libraries.
 */
val NodeScope.sourcesScope: GlobalSearchScope
    get() = getGlobalSearchScope(false, false)

val NodeScope.sourcesWithLibsScope: GlobalSearchScope
    get() = getGlobalSearchScope(false, true)
