// Stand-in for the IntelliJ Platform's UniqueNameGenerator: a name not yet taken, by a number appended.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class UniqueNameGenerator {
    public static @NotNull String generateUniqueName(@NotNull String defaultName, @NotNull Collection<String> existingNames) {
        if (!existingNames.contains(defaultName)) return defaultName;
        for (int i = 1; ; i++) {
            String candidate = defaultName + i;
            if (!existingNames.contains(candidate)) return candidate;
        }
    }
}
