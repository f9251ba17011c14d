/*
 * Inserts Helm template fragments into the YAML tree built from a template file so they attach
 * inside the preceding YAML construct instead of landing at the anchor's parent level. Any other
 * outer element, or a missing anchor, falls back to SimpleTreePatcher's default insertion.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.intellij.psi.templateLanguages.SimpleTreePatcher
import org.jetbrains.yaml.YAMLElementTypes

class YAMLTreePatcher : SimpleTreePatcher() {
    override fun insert(
        parent: CompositeElement,
        anchorBefore: TreeElement?,
        toInsert: OuterLanguageElement
    ) {
        if (toInsert is HelmYamlOuterElement && anchorBefore != null) {
            // Walks down from the anchor's previous sibling through last children until a YAML
            // whitespace node is found; the search stops without a match when that chain ends.
            var whitespaceElement = anchorBefore.treePrev
            while (whitespaceElement != null && !YAMLElementTypes.SPACE_ELEMENTS.contains(whitespaceElement.elementType)) {
                whitespaceElement = whitespaceElement.lastChildNode
            }

            if (whitespaceElement !== null) {
                // Looks further back among the whitespace's siblings for the nearest composite
                // node.
                var compositeElement = whitespaceElement.treePrev
                while (compositeElement !== null && compositeElement !is CompositeElement) {
                    compositeElement = compositeElement.treePrev
                }

                if (compositeElement is CompositeElement) {
                    var next = compositeElement.treeNext
                    val end = whitespaceElement.treeNext
                    // For siblings [KeyValue, EOL, INDENT] with INDENT as the whitespace, EOL and
                    // INDENT are moved under KeyValue, and the fragment is appended after them.
                    while (next != null && next != end) {
                        val current = next
                        next = next.treeNext

                        current.rawRemove()
                        compositeElement.rawAddChildren(current)
                    }

                    compositeElement.rawAddChildren(toInsert)
                } else {
                    // With no composite before it, the fragment goes directly after the whitespace
                    // node.
                    whitespaceElement.rawInsertAfterMe(toInsert)
                }
                return
            }
        }

        super.insert(parent, anchorBefore, toInsert)
    }
}
