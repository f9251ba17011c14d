// Stand-in for the Groovy plug-in's GroovyElementTypes: the kinds of Groovy tree nodes the callers test for.
package org.jetbrains.plugins.groovy.lang.psi;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

public interface GroovyElementTypes {
    /** A line break. */
    IElementType NL = new IElementType("NL", Language.ANY);
}
