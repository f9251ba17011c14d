// Stand-in for the IntelliJ Platform's ExternalSystemModulePropertyManager: which build system a module is linked to.
package com.intellij.openapi.externalSystem;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

/**
 * The stand-in's Gradle import (ModuleManagerImpl) sets the link of the modules it makes; for others the link is read
 * from the module's first content root: a Gradle build script there makes a Gradle module (its root project is the
 * nearest folder above with a settings script), a pom.xml makes a Maven module.
 */
public final class ExternalSystemModulePropertyManager {
    private static final Key<ExternalSystemModulePropertyManager> KEY = Key.create("ExternalSystemModulePropertyManager");

    private String externalSystemId;
    private String linkedProjectPath;
    private String rootProjectPath;
    private String externalModuleType;

    private ExternalSystemModulePropertyManager() {
    }

    /**
     * Here the manager is made on first request and cached in the module's user data, while the
     * IntelliJ Platform serves it as a module service.
     */
    public static @NotNull ExternalSystemModulePropertyManager getInstance(@NotNull Module module) {
        ExternalSystemModulePropertyManager manager = module.getUserData(KEY);
        if (manager == null) {
            manager = new ExternalSystemModulePropertyManager();
            manager.readFrom(module);
            module.putUserData(KEY, manager);
        }
        return manager;
    }

    /**
     * Guessing the build system from files in the first content root is this stub's own; the
     * IntelliJ Platform returns the values stored for the module by its import.
     */
    private void readFrom(Module module) {
        VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
        if (roots.length == 0) return;
        File dir = new File(roots[0].getPath());
        if (new File(dir, "build.gradle").isFile() || new File(dir, "build.gradle.kts").isFile()
                || new File(dir, "settings.gradle").isFile() || new File(dir, "settings.gradle.kts").isFile()) {
            externalSystemId = "GRADLE";
            linkedProjectPath = dir.getPath().replace('\\', '/');
            File root = dir;
            for (File up = dir; up != null; up = up.getParentFile()) {
                if (new File(up, "settings.gradle").isFile() || new File(up, "settings.gradle.kts").isFile()) root = up;
            }
            rootProjectPath = root.getPath().replace('\\', '/');
        } else if (new File(dir, "pom.xml").isFile()) {
            externalSystemId = "Maven";
            linkedProjectPath = dir.getPath().replace('\\', '/');
            rootProjectPath = linkedProjectPath;
        }
    }

    public @Nullable String getExternalSystemId() {
        return externalSystemId;
    }

    public void setExternalSystemId(@Nullable String externalSystemId) {
        this.externalSystemId = externalSystemId;
    }

    public @Nullable String getLinkedProjectPath() {
        return linkedProjectPath;
    }

    public void setLinkedProjectPath(@Nullable String linkedProjectPath) {
        this.linkedProjectPath = linkedProjectPath;
    }

    public @Nullable String getRootProjectPath() {
        return rootProjectPath;
    }

    public void setRootProjectPath(@Nullable String rootProjectPath) {
        this.rootProjectPath = rootProjectPath;
    }

    public @Nullable String getExternalModuleType() {
        return externalModuleType;
    }

    public void setExternalModuleType(@Nullable String externalModuleType) {
        this.externalModuleType = externalModuleType;
    }
}
