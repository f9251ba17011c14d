// Stand-in for the Properties plug-in's ImplicitPropertyUsageProvider: an extension that marks properties as used.
package com.intellij.lang.properties.codeInspection.unused;

import com.intellij.lang.properties.psi.Property;
import org.jetbrains.annotations.NotNull;

public interface ImplicitPropertyUsageProvider {
    boolean isUsed(@NotNull Property property);
}
