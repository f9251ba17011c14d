// Stand-in for the IntelliJ Platform's CustomizedDataContext: a provider's data over a parent context.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomizedDataContext implements DataContext {
    private final DataContext parent;
    private final DataProvider provider;

    public CustomizedDataContext(@NotNull DataContext parent, @NotNull DataProvider provider) {
        this.parent = parent;
        this.provider = provider;
    }

    public static @NotNull DataContext withProvider(@NotNull DataContext parent, @NotNull DataProvider provider) {
        return new CustomizedDataContext(parent, provider);
    }

    @Override
    public @Nullable Object getData(@NotNull String dataId) {
        Object data = provider.getData(dataId);
        return data != null ? data : parent.getData(dataId);
    }
}
