// Stand-in for the IntelliJ Platform's JavaResourceRootType: resource and test resource roots.
package org.jetbrains.jps.model.java;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public final class JavaResourceRootType extends JpsModuleSourceRootType<Object> {
    public static final JavaResourceRootType RESOURCE = new JavaResourceRootType(false);
    public static final JavaResourceRootType TEST_RESOURCE = new JavaResourceRootType(true);

    private final boolean forTests;

    private JavaResourceRootType(boolean forTests) {
        this.forTests = forTests;
    }

    @Override
    public boolean isForTests() {
        return forTests;
    }

    @Override
    public String toString() {
        return forTests ? "java-test-resource" : "java-resource";
    }
}
