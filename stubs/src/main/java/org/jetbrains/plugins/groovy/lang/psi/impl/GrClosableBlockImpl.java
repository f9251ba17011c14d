// Part of the Groovy stand-in: a closure { ... } and its statements.
package org.jetbrains.plugins.groovy.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafElement;
import org.jetbrains.plugins.groovy.lang.psi.GroovyElementTypes;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.GrStatement;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.blocks.GrClosableBlock;
import org.jetbrains.annotations.NotNull;

public class GrClosableBlockImpl extends GrExpressionImpl implements GrClosableBlock {
    public GrClosableBlockImpl(ASTNode node) {
        super(node);
    }

    @Override
    public GrStatement @NotNull [] getStatements() {
        return statements(this);
    }

    @Override
    public @NotNull GrStatement addStatementBefore(@NotNull GrStatement statement, GrStatement anchor) {
        return (GrStatement) addBefore(statement, anchor != null ? anchor : getRBrace());
    }

    /** The white space at the start of the line where this closure starts. */
    private String indent() {
        String text = getContainingFile().getText();
        int offset = getTextRange().getStartOffset();
        int line = text.lastIndexOf('\n', offset - 1) + 1;
        int end = line;
        while (end < offset && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
        return text.substring(line, end);
    }

    /** A statement added here stands on a line of its own, indented one level deeper than the closure. */
    private void placeOnOwnLine(PsiElement added) {
        String inner = indent() + "    ";
        PsiElement before = added.getPrevSibling();
        if (before instanceof PsiWhiteSpace && before.getText().contains("\n") && before.getNode() instanceof LeafElement leaf) {
            leaf.replaceWithText(before.getText().substring(0, before.getText().lastIndexOf('\n') + 1) + inner);
        } else {
            getNode().addLeaf(GroovyElementTypes.NL, "\n" + inner, added.getNode());
        }
        PsiElement after = added.getNextSibling();
        if (!(after instanceof PsiWhiteSpace && after.getText().contains("\n")) && after != null) {
            getNode().addLeaf(GroovyElementTypes.NL, "\n" + (after == getRBrace() ? indent() : inner), after.getNode());
        }
    }

    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        PsiElement added = super.addBefore(element, anchor);
        if (added instanceof GrStatement) placeOnOwnLine(added);
        return added;
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        PsiElement added = super.addAfter(element, anchor);
        if (added instanceof GrStatement) placeOnOwnLine(added);
        return added;
    }

    @Override
    public @NotNull PsiElement getLBrace() {
        return getNode().findChildByType(GroovyTreeBuilder.LBRACE).getPsi();
    }

    @Override
    public PsiElement getRBrace() {
        ASTNode brace = getNode().findChildByType(GroovyTreeBuilder.RBRACE);
        return brace == null ? null : brace.getPsi();
    }
}
