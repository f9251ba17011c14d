// Stand-in for the Groovy plug-in's GroovyElementTypes: the kinds of Groovy tree nodes the callers test for.
package org.jetbrains.plugins.groovy.lang.psi;

import com.intellij.psi.tree.IElementType;

public interface GroovyElementTypes {
    /** Blank text that holds a line break. */
    IElementType NL = new com.intellij.xml.impl.SpanTree.BlankType("NL", org.jetbrains.plugins.groovy.GroovyLanguage.INSTANCE);
}
