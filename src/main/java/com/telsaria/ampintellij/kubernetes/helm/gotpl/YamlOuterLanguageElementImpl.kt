/*
 * Outer-language leaf that also serves as a HelmYamlOuterElement, keeping the base leaf behaviour.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl

import com.telsaria.ampintellij.kubernetes.helm.psi.HelmYamlOuterElement
import com.intellij.psi.PsiElement
import com.intellij.psi.templateLanguages.OuterLanguageElementImpl
import com.intellij.psi.tree.IElementType

class YamlOuterLanguageElementImpl(type: IElementType, text: CharSequence?) :
    OuterLanguageElementImpl(type, text), HelmYamlOuterElement {

    /**
     * Always null, so callers get no tag element from this leaf.
     */
    override fun getTag(): PsiElement? = null

}
