// Part of the Groovy stand-in: the arguments of a call, in parentheses or after the method's name.
package org.jetbrains.plugins.groovy.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.plugins.groovy.lang.psi.api.auxiliary.GrArgumentList;

public class GrArgumentListImpl extends GrStatementImpl implements GrArgumentList {
    public GrArgumentListImpl(ASTNode node) {
        super(node);
    }
}
