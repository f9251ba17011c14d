// Stand-in for the IntelliJ Platform's PerformInBackgroundOption.
package com.intellij.openapi.progress;

public interface PerformInBackgroundOption {
    PerformInBackgroundOption DEAF = () -> false;
    PerformInBackgroundOption ALWAYS_BACKGROUND = () -> true;

    boolean shouldStartInBackground();
}
