// Stand-in for the IntelliJ Gradle plug-in's ErrorMessageBuilder: a report of a model builder failure.
package org.jetbrains.plugins.gradle.tooling;

import org.gradle.api.Project;

public class ErrorMessageBuilder {
    private final Project project;
    private final Exception exception;
    private final String group;
    private String description;

    private ErrorMessageBuilder(Project project, Exception exception, String group) {
        this.project = project;
        this.exception = exception;
        this.group = group;
    }

    public static ErrorMessageBuilder create(Project project, Exception exception, String group) {
        return new ErrorMessageBuilder(project, exception, group);
    }

    public ErrorMessageBuilder withDescription(String description) {
        this.description = description;
        return this;
    }

    public String build() {
        String name = project == null ? "" : project.getName();
        return group + ": " + name + (description == null ? "" : ": " + description)
                + (exception == null ? "" : " (" + exception + ")");
    }
}
