// Stand-in for the IntelliJ Platform's ProjectSdksModel: the SDKs a settings page offers. The stand-in host has no
// SDK table: it knows the JDK it runs on.
package com.intellij.openapi.roots.ui.configuration.projectRoot;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.JavaAwareProjectJdkTableImpl;
import org.jetbrains.annotations.NotNull;

public class ProjectSdksModel {
    public Sdk @NotNull [] getSdks() {
        return new Sdk[]{JavaAwareProjectJdkTableImpl.getInstanceEx().getInternalJdk()};
    }
}
