// Stand-in for the Groovy plug-in's GrMethodCallExpression: a call written as name(args) or name args { closure }.
package org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.path;

import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrMethodCall;

public interface GrMethodCallExpression extends GrMethodCall {
}
