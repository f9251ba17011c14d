// Stand-in for the IntelliJ Platform's IdeBundle: the host's own messages (the key itself where none is bundled).
package com.intellij.ide;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

public final class IdeBundle extends DynamicBundle {
    private static final IdeBundle INSTANCE = new IdeBundle();

    private IdeBundle() {
        super(IdeBundle.class, "messages.IdeBundle");
    }

    public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
        return INSTANCE.getMessage(key, params);
    }

    public static @NotNull Supplier<String> messagePointer(@NotNull String key, Object @NotNull ... params) {
        return INSTANCE.getLazyMessage(key, params);
    }
}
