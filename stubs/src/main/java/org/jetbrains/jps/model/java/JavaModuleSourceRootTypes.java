// Stand-in for the IntelliJ Platform's JavaModuleSourceRootTypes: sets of Java root kinds.
package org.jetbrains.jps.model.java;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import java.util.Set;

public final class JavaModuleSourceRootTypes {
    public static final Set<JpsModuleSourceRootType<?>> SOURCES = Set.of(JavaSourceRootType.SOURCE, JavaSourceRootType.TEST_SOURCE);
    public static final Set<JpsModuleSourceRootType<?>> RESOURCES = Set.of(JavaResourceRootType.RESOURCE, JavaResourceRootType.TEST_RESOURCE);
    public static final Set<? extends JpsModuleSourceRootType<?>> PRODUCTION = Set.of(JavaSourceRootType.SOURCE, JavaResourceRootType.RESOURCE);
    public static final Set<? extends JpsModuleSourceRootType<?>> TESTS = Set.of(JavaSourceRootType.TEST_SOURCE, JavaResourceRootType.TEST_RESOURCE);

    private JavaModuleSourceRootTypes() {
    }
}
