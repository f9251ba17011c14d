// Stand-in for the Groovy plug-in's GroovyCallReference: the reference of a call to the method it names.
package org.jetbrains.plugins.groovy.lang.psi.api;

import org.jetbrains.annotations.Nullable;

public interface GroovyCallReference {
    @Nullable String getMethodName();
}
