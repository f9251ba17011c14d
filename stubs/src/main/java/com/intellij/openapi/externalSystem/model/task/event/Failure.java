// Stand-in for the IntelliJ Platform's external-system Failure: a message and a description.
package com.intellij.openapi.externalSystem.model.task.event;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public class Failure {
    private final String message;
    private final String description;
    private final List<Failure> causes;

    public Failure(@Nullable String message, @Nullable String description, List<Failure> causes) {
        this.message = message;
        this.description = description;
        this.causes = causes;
    }

    public @Nullable String getMessage() {
        return message;
    }

    public @Nullable String getDescription() {
        return description;
    }

    public List<Failure> getCauses() {
        return causes;
    }
}
