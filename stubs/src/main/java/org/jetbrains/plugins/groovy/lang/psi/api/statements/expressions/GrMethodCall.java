// Stand-in for the Groovy plug-in's GrMethodCall: a method call.
package org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions;

import org.jetbrains.plugins.groovy.lang.psi.api.GroovyCallReference;
import org.jetbrains.annotations.Nullable;

public interface GrMethodCall extends GrCall {
    @Nullable GroovyCallReference getCallReference();
}
