// Stand-in for the IntelliJ Platform's JavaAwareProjectJdkTableImpl: knows the JDK that runs the host.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import org.jetbrains.annotations.NotNull;

public final class JavaAwareProjectJdkTableImpl {
    private static final JavaAwareProjectJdkTableImpl INSTANCE = new JavaAwareProjectJdkTableImpl();

    private JavaAwareProjectJdkTableImpl() {
    }

    public static @NotNull JavaAwareProjectJdkTableImpl getInstanceEx() {
        return INSTANCE;
    }

    public @NotNull Sdk getInternalJdk() {
        // This stub builds a new Sdk on every call, unlike the IntelliJ Platform, which keeps one
        // internal JDK.
        String version = System.getProperty("java.version");
        return new ProjectJdkImpl("java " + version, System.getProperty("java.home"), "java version \"" + version + "\"");
    }
}
