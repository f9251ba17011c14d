// Stand-in for the IntelliJ Platform's ModuleBuilder: what a wizard knows of the module it makes.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class ModuleBuilder {
    private String name;
    private String contentEntryPath;
    private String moduleFilePath;
    private Sdk moduleJdk;

    public @Nullable String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public @Nullable String getContentEntryPath() {
        return contentEntryPath;
    }

    public void setContentEntryPath(@Nullable String path) {
        contentEntryPath = path;
    }

    public @Nullable String getModuleFilePath() {
        return moduleFilePath;
    }

    public void setModuleFilePath(@Nullable String path) {
        moduleFilePath = path;
    }

    public @Nullable Sdk getModuleJdk() {
        return moduleJdk;
    }

    public void setModuleJdk(@Nullable Sdk jdk) {
        moduleJdk = jdk;
    }

    /** The stand-in's modules are Java modules: a Java SDK suits them. */
    public boolean isSuitableSdkType(SdkTypeId sdkType) {
        return sdkType instanceof JavaSdk;
    }

    /**
     * The platform takes name, description and icon from the builder's module type; here they are
     * the class name, empty text and null.
     */
    public String getPresentableName() {
        return getClass().getSimpleName();
    }

    public String getDescription() {
        return "";
    }

    public Icon getNodeIcon() {
        return null;
    }

    public String getParentGroup() {
        return null;
    }

    public boolean isAvailable() {
        return true;
    }
}
