// Stand-in for the IntelliJ Platform's ParametersList: the arguments of a command line.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class ParametersList implements Cloneable {
    private final List<String> parameters = new ArrayList<>();

    public void add(@NotNull String parameter) {
        parameters.add(parameter);
    }

    public void add(@NotNull String name, @NotNull String value) {
        parameters.add(name);
        parameters.add(value);
    }

    public void addAll(String @NotNull ... parameters) {
        this.parameters.addAll(Arrays.asList(parameters));
    }

    public void addAll(@NotNull Collection<String> parameters) {
        this.parameters.addAll(parameters);
    }

    public void addParametersString(@NotNull String parametersString) {
        // Splits on whitespace only and keeps quote characters, so "a b" gives two tokens; the
        // IntelliJ Platform's version parses a quoted string as one argument.
        for (String token : parametersString.trim().split("\\s+")) {
            if (!token.isEmpty()) parameters.add(token);
        }
    }

    public void addProperty(@NotNull String propertyName) {
        parameters.add("-D" + propertyName);
    }

    public void addProperty(@NotNull String propertyName, @NotNull String propertyValue) {
        parameters.add("-D" + propertyName + "=" + propertyValue);
    }

    public void prepend(@NotNull String parameter) {
        parameters.add(0, parameter);
    }

    public boolean hasParameter(@NotNull String parameter) {
        return parameters.contains(parameter);
    }

    public @NotNull List<String> getParameters() {
        return new ArrayList<>(parameters);
    }

    public @NotNull List<String> getList() {
        return getParameters();
    }

    public String @NotNull [] getArray() {
        return parameters.toArray(new String[0]);
    }

    public @NotNull String getParametersString() {
        return String.join(" ", parameters);
    }

    public void clearAll() {
        parameters.clear();
    }

    @Override
    public ParametersList clone() {
        ParametersList copy = new ParametersList();
        copy.parameters.addAll(parameters);
        return copy;
    }

    @Override
    public String toString() {
        return getParametersString();
    }
}
