// Stand-in for the Groovy plug-in's GrLiteral: a literal; its value as the JVM object it denotes.
package org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.literals;

import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression;
import org.jetbrains.annotations.Nullable;

public interface GrLiteral extends GrExpression {
    @Nullable Object getValue();
}
