/*
 * Provides the shared base for Compose structure-view nodes that wrap a YAML PSI element. The
 * element itself serves as the node key. Navigation and location search are always enabled.
 * Subclasses supply `isInherited`, which decides the node's color.
 */
package com.telsaria.ampintellij.docker.compose.structure

import com.intellij.ide.structureView.impl.common.PsiTreeElementBase
import com.intellij.navigation.ColoredItemPresentation
import com.intellij.openapi.editor.colors.TextAttributesKey
import org.jetbrains.yaml.psi.YAMLPsiElement

abstract class DockerComposeElementStructureView(private val element: YAMLPsiElement) : PsiTreeElementBase<YAMLPsiElement>(element),
    ColoredItemPresentation, InheritedTreeElement {

    override fun getKey(): Any = element

    override fun canNavigate(): Boolean {
        return true
    }

    override fun canNavigateToSource(): Boolean {
        return true
    }

    override fun isSearchInLocationString(): Boolean {
        return true
    }

    /**
     * Inherited nodes get `INHERITED_COLOR`; other nodes return null and keep the default
     * coloring.
     */
    override fun getTextAttributesKey(): TextAttributesKey? {
        return if (isInherited()) DockerComposeStructureViewUtil.INHERITED_COLOR else null
    }
}
