// Stand-in for the IntelliJ Platform's AreaInstance: an owner of an extension area.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public interface AreaInstance {
    @NotNull ExtensionsArea getExtensionArea();
}
