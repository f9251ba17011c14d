// Stand-in for the Groovy plug-in's GrAssignmentExpression: target = value.
package org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GrAssignmentExpression extends GrExpression {
    @NotNull GrExpression getLValue();

    @Nullable GrExpression getRValue();
}
