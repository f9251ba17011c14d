// Stand-in for the IntelliJ Platform's JpsModuleSourceRootType: the kind of a module's source root.
package org.jetbrains.jps.model.module;

import org.jetbrains.jps.model.JpsElementType;

public abstract class JpsModuleSourceRootType<P> implements JpsElementType<P> {
    public boolean isForTests() {
        return false;
    }
}
