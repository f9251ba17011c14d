// Stand-in for the IntelliJ Platform's Sdk: a configured JDK or other SDK.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Sdk extends UserDataHolder, Cloneable {
    @NotNull String getName();

    @NotNull SdkTypeId getSdkType();

    @Nullable String getVersionString();

    @Nullable String getHomePath();

    @NotNull SdkModificator getSdkModificator();

    @NotNull Object clone() throws CloneNotSupportedException;
}
