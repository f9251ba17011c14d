// Part of the Groovy stand-in: a statement of a Groovy tree; the base of its other elements.
package org.jetbrains.plugins.groovy.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.groovy.lang.psi.GroovyElementTypes;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.GrStatement;

import java.util.ArrayList;
import java.util.List;

public class GrStatementImpl extends ASTWrapperPsiElement implements GrStatement {
    public GrStatementImpl(ASTNode node) {
        super(node);
    }

    /** The children of the owner that are statements. */
    static GrStatement[] statements(PsiElement owner) {
        List<GrStatement> result = new ArrayList<>();
        for (PsiElement child = owner.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof GrStatement) result.add((GrStatement) child);
        }
        return result.toArray(new GrStatement[0]);
    }

    /** Adds the statement on a line of its own before the anchor, or at the end (before the end, where given). */
    static GrStatement addStatement(PsiElement owner, GrStatement statement, PsiElement anchor, PsiElement end) {
        PsiElement before = anchor != null ? anchor : end;
        PsiElement added = owner.addBefore(statement, before);
        owner.getNode().addLeaf(GroovyElementTypes.NL, "\n", anchor != null ? anchor.getNode() : added.getNode());
        return (GrStatement) added;
    }
}
