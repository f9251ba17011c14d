// Stand-in for the IntelliJ Platform's PropertiesComponent: simple values by key, per application and per project,
// kept for the run (a default value is stored as no value).
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PropertiesComponent {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static @NotNull PropertiesComponent getInstance() {
        return ApplicationManager.getApplication().getService(AppLevel.class);
    }

    public static @NotNull PropertiesComponent getInstance(@NotNull Project project) {
        return project.getService(ProjectLevel.class);
    }

    @Service(Service.Level.APP)
    public static final class AppLevel extends PropertiesComponent {
    }

    @Service(Service.Level.PROJECT)
    public static final class ProjectLevel extends PropertiesComponent {
    }

    public void unsetValue(@NotNull String name) {
        values.remove(name);
    }

    public boolean isValueSet(@NotNull String name) {
        return values.containsKey(name);
    }

    public @Nullable String getValue(@NotNull String name) {
        return values.get(name);
    }

    public @NotNull String getValue(@NotNull String name, @NotNull String defaultValue) {
        String value = getValue(name);
        return value == null ? defaultValue : value;
    }

    public void setValue(@NotNull String name, @Nullable String value) {
        if (value == null) values.remove(name);
        else values.put(name, value);
    }

    public void setValue(@NotNull String name, @Nullable String value, @Nullable String defaultValue) {
        setValue(name, value == null || value.equals(defaultValue) ? null : value);
    }

    public void setValue(@NotNull String name, boolean value) {
        setValue(name, String.valueOf(value));
    }

    public void setValue(@NotNull String name, boolean value, boolean defaultValue) {
        setValue(name, value == defaultValue ? null : String.valueOf(value));
    }

    public void setValue(@NotNull String name, int value, int defaultValue) {
        setValue(name, value == defaultValue ? null : String.valueOf(value));
    }

    public void setValue(@NotNull String name, float value, float defaultValue) {
        setValue(name, value == defaultValue ? null : String.valueOf(value));
    }

    public boolean isTrueValue(@NotNull String name) {
        return Boolean.parseBoolean(getValue(name));
    }

    public boolean getBoolean(@NotNull String name, boolean defaultValue) {
        String value = getValue(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public boolean getBoolean(@NotNull String name) {
        return getBoolean(name, false);
    }

    public int getInt(@NotNull String name, int defaultValue) {
        String value = getValue(name);
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public float getFloat(@NotNull String name, float defaultValue) {
        String value = getValue(name);
        try {
            return value == null ? defaultValue : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public @Nullable List<String> getList(@NotNull String name) {
        String value = getValue(name);
        return value == null ? null : value.isEmpty() ? List.of() : Arrays.asList(value.split("\n"));
    }

    public void setList(@NotNull String name, @Nullable java.util.Collection<String> values) {
        setValue(name, values == null || values.isEmpty() ? null : String.join("\n", values));
    }
}
