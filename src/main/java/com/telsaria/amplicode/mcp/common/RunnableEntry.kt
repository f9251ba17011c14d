/*
 * Bundles a leaf PSI element with its line number and run-marker info; the class is private, so it
 * is visible only within this file.
 */
package com.telsaria.amplicode.mcp.common

import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.psi.impl.source.tree.LeafPsiElement

private data class RunnableEntry(
    val element: LeafPsiElement,
    val lineNumber: Int,
    val info: RunLineMarkerContributor.Info
)
