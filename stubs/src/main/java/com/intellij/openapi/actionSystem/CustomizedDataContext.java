// Stand-in for the IntelliJ Platform's CustomizedDataContext: a provider's data over a parent context.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomizedDataContext extends UserDataHolderBase implements DataContext {
    private final DataContext parent;
    private final DataProvider provider;

    public CustomizedDataContext(@NotNull DataContext parent, @NotNull DataProvider provider) {
        this(parent, provider, null);
    }

    /** The user data of this context start as a copy of the holder's, where one is given. */
    public CustomizedDataContext(@NotNull DataContext parent, @NotNull DataProvider provider, @Nullable UserDataHolder userData) {
        this.parent = parent;
        this.provider = provider;
        if (userData instanceof UserDataHolderBase base) base.copyUserDataTo(this);
    }

    public static @NotNull DataContext withProvider(@NotNull DataContext parent, @NotNull DataProvider provider) {
        return new CustomizedDataContext(parent, provider);
    }

    @Override
    public @Nullable Object getData(@NotNull String dataId) {
        Object data = provider.getData(dataId);
        // A null from the provider always falls through to the parent here, while the platform
        // also lets a provider return an explicit-null sentinel to hide the parent's value.
        return data != null ? data : parent.getData(dataId);
    }
}
