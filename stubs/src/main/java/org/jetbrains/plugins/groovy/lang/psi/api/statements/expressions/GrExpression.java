// Stand-in for the Groovy plug-in's GrExpression: a Groovy expression.
package org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions;

import org.jetbrains.plugins.groovy.lang.psi.api.statements.GrStatement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GrExpression extends GrStatement {
    /** Puts the expression in this one's place; returns it, or null where it can't stand here. */
    @Nullable GrExpression replaceWithExpression(@NotNull GrExpression expression, boolean removeUnnecessaryParentheses);
}
