// Stand-in for the IntelliJ Platform's RunContentDescriptorReusePolicy: whether a run tab may be reused.
package com.intellij.execution.ui;

import org.jetbrains.annotations.NotNull;

public abstract class RunContentDescriptorReusePolicy {
    public static final RunContentDescriptorReusePolicy DEFAULT = new RunContentDescriptorReusePolicy() {
        @Override
        public boolean canBeReusedBy(@NotNull RunContentDescriptor newDescriptor) {
            return true;
        }
    };

    public abstract boolean canBeReusedBy(@NotNull RunContentDescriptor newDescriptor);
}
