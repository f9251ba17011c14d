// Stand-in for the Groovy plug-in's GrStatementOwner: an element that holds statements (a file, a block).
package org.jetbrains.plugins.groovy.lang.psi.api.util;

import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.GrStatement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GrStatementOwner extends PsiElement {
    GrStatement @NotNull [] getStatements();

    /** Adds the statement before the anchor (at the end when the anchor is null); returns the added statement. */
    @NotNull GrStatement addStatementBefore(@NotNull GrStatement statement, @Nullable GrStatement anchor);
}
