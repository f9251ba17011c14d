// Stand-in for the Groovy plug-in's GrClosableBlock: a closure { ... }.
package org.jetbrains.plugins.groovy.lang.psi.api.statements.blocks;

import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression;
import org.jetbrains.plugins.groovy.lang.psi.api.util.GrStatementOwner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GrClosableBlock extends GrExpression, GrStatementOwner {
    @NotNull PsiElement getLBrace();

    @Nullable PsiElement getRBrace();
}
