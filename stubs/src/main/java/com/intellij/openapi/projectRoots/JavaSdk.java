// Stand-in for the IntelliJ Platform's JavaSdk: the Java kind of SDK.
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaSdk implements SdkTypeId {
    private static final JavaSdk INSTANCE = new JavaSdk();

    public static @NotNull JavaSdk getInstance() {
        return INSTANCE;
    }

    @Override
    public @NotNull String getName() {
        return "JavaSDK";
    }

    public @Nullable JavaSdkVersion getVersion(@NotNull Sdk sdk) {
        String version = sdk.getVersionString();
        if (version != null) {
            int quote = version.indexOf('"');
            if (quote >= 0) version = version.substring(quote + 1);
        }
        return JavaSdkVersion.fromVersionString(version);
    }
}
