// Stand-in for the IntelliJ Platform's SimpleTreePatcher: places template spans into a data-language tree.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.TreeElement;

public class SimpleTreePatcher {
    /** Puts the span before the anchor, or at the end of the parent when there is none. */
    public void insert(CompositeElement parent, TreeElement anchorBefore, OuterLanguageElement toInsert) {
        parent.rawAddChildrenBefore((TreeElement) toInsert, anchorBefore);
    }
}
