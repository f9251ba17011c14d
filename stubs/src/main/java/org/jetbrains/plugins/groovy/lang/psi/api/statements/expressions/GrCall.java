// Stand-in for the Groovy plug-in's GrCall: a call with its named, plain and closure arguments.
package org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions;

import org.jetbrains.plugins.groovy.lang.psi.api.auxiliary.GrArgumentList;
import org.jetbrains.plugins.groovy.lang.psi.api.auxiliary.GrNamedArgument;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.blocks.GrClosableBlock;
import org.jetbrains.annotations.NotNull;

public interface GrCall extends GrExpression {
    GrNamedArgument @NotNull [] getNamedArguments();

    GrExpression @NotNull [] getExpressionArguments();

    GrClosableBlock @NotNull [] getClosureArguments();

    @NotNull GrArgumentList getArgumentList();
}
