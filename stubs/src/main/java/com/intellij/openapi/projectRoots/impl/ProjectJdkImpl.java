// Stand-in for the IntelliJ Platform's ProjectJdkImpl: a JDK by name, home folder and version.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectJdkImpl extends UserDataHolderBase implements Sdk {
    private String name;
    private String homePath;
    private String versionString;

    public ProjectJdkImpl(@NotNull String name, @Nullable String homePath, @Nullable String versionString) {
        this.name = name;
        this.homePath = homePath;
        this.versionString = versionString;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull SdkTypeId getSdkType() {
        // This stub always gives JavaSdk, unlike the IntelliJ Platform's ProjectJdkImpl, which
        // gives the SDK type it was created with.
        return JavaSdk.getInstance();
    }

    @Override
    public @Nullable String getVersionString() {
        return versionString;
    }

    @Override
    public @Nullable String getHomePath() {
        return homePath;
    }

    @Override
    public @NotNull SdkModificator getSdkModificator() {
        return new SdkModificator() {
            private String newName = name;
            private String newHome = homePath;
            private String newVersion = versionString;

            @Override
            public @NotNull String getName() {
                return newName;
            }

            @Override
            public void setName(@NotNull String value) {
                newName = value;
            }

            @Override
            public @Nullable String getHomePath() {
                return newHome;
            }

            @Override
            public void setHomePath(@Nullable String path) {
                newHome = path;
            }

            @Override
            public @Nullable String getVersionString() {
                return newVersion;
            }

            @Override
            public void setVersionString(@Nullable String value) {
                newVersion = value;
            }

            @Override
            public void commitChanges() {
                name = newName;
                homePath = newHome;
                versionString = newVersion;
            }
        };
    }

    @Override
    public @NotNull ProjectJdkImpl clone() {
        return new ProjectJdkImpl(name, homePath, versionString);
    }

    @Override
    public String toString() {
        return name;
    }
}
