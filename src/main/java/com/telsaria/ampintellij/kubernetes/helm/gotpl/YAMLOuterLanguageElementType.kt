/*
 * Outer-language element type whose leaves are built as YamlOuterLanguageElementImpl, so template
 * text outside the host language gets that PSI class.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.psi.tree.OuterLanguageElementType

class YAMLOuterLanguageElementType(debugName: String, language: Language?) :
    OuterLanguageElementType(debugName, language) {
    override fun createLeafNode(leafText: CharSequence): ASTNode {
        return YamlOuterLanguageElementImpl(this, leafText)
    }
}
