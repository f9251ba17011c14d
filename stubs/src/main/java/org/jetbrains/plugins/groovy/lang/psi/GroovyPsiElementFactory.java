// Stand-in for the Groovy plug-in's GroovyPsiElementFactory: Groovy elements made from text, through the PSI file factory.
package org.jetbrains.plugins.groovy.lang.psi;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.GrStatement;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.blocks.GrClosableBlock;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.literals.GrLiteral;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.path.GrMethodCallExpression;
import org.jetbrains.plugins.groovy.lang.psi.impl.GroovyTreeBuilder;

public class GroovyPsiElementFactory {
    private final Project project;

    private GroovyPsiElementFactory(Project project) {
        this.project = project;
    }

    /**
     * A new factory on each call, unlike IntelliJ, whose getInstance returns the project's one
     * service.
     */
    public static @NotNull GroovyPsiElementFactory getInstance(@NotNull Project project) {
        return new GroovyPsiElementFactory(project);
    }

    /** A Groovy file of the text. */
    private PsiFile file(String text) {
        return PsiFileFactory.getInstance(project).createFileFromText("dummy.groovy", org.jetbrains.plugins.groovy.GroovyLanguage.INSTANCE, text);
    }

    private <T extends PsiElement> T first(String text, Class<T> kind) {
        T element = PsiTreeUtil.findChildOfType(file(text), kind);
        if (element == null) throw new IllegalArgumentException("No Groovy element in: " + text);
        return element;
    }

    public @NotNull GrStatement createStatementFromText(@NotNull String text) {
        return first(text, GrStatement.class);
    }

    public @NotNull GrExpression createExpressionFromText(@NotNull String text) {
        return first(text, GrExpression.class);
    }

    /** A closure; for a call with a closure (name { ... }) the block holds the name too, so it is written with it. */
    public @NotNull GrClosableBlock createClosureFromText(@NotNull String text, @Nullable PsiElement context) {
        GrClosableBlock closure = first(text, GrClosableBlock.class);
        if (!(closure.getParent() instanceof GrMethodCallExpression call) || call.getClosureArguments().length != 1) return closure;
        CompositeElement block = ASTFactory.composite(GroovyTreeBuilder.CLOSURE);
        for (ASTNode child = call.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
            if (child != closure.getNode()) block.rawAddChild((TreeElement) child.copyElement());
            else for (ASTNode part = child.getFirstChildNode(); part != null; part = part.getTreeNext()) block.rawAddChild((TreeElement) part.copyElement());
        }
        return (GrClosableBlock) block.getPsi();
    }

    /** The literal that denotes the value: a quoted, escaped string for text, the plain text of anything else. */
    public @NotNull GrLiteral createLiteralFromValue(@Nullable Object value) {
        String text = value instanceof String s ? "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'" : String.valueOf(value);
        return first(text, GrLiteral.class);
    }

    /** The given number of line breaks, as the leaf that holds them. */
    public @NotNull PsiElement createLineTerminator(int length) {
        PsiElement leaf = file("\n".repeat(Math.max(1, length))).getFirstChild();
        if (leaf == null) throw new IllegalStateException("No element made of line breaks");
        return leaf;
    }
}
