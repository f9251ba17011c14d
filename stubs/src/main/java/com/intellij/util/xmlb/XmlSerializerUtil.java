// Stand-in for the IntelliJ Platform's XmlSerializerUtil: copies a bean's state into another.
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class XmlSerializerUtil {
    private XmlSerializerUtil() {
    }

    /** Copies every instance field the two beans' classes declare, from the first class up. */
    public static <T> void copyBean(@NotNull T from, @NotNull T to) {
        // Copies all non-static fields, Transient ones included, unlike the IntelliJ Platform,
        // which copies only serializable bean properties.
        for (Class<?> type = from.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            if (!type.isInstance(to)) continue;
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                try {
                    field.setAccessible(true);
                    field.set(to, field.get(from));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new IllegalStateException("Cannot copy " + field, e);
                }
            }
        }
    }
}
