// Stand-in for the IntelliJ Platform's InputRedirectAware: a run whose standard input can come from a file.
package com.intellij.execution;

import org.jetbrains.annotations.Nullable;

public interface InputRedirectAware {
    @Nullable String getRedirectInputPath();

    void setRedirectInputPath(@Nullable String path);
}
