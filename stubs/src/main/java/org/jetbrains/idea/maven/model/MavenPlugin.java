// Stand-in for the IntelliJ Platform's MavenPlugin: a build plug-in declared in a pom, with its executions.
package org.jetbrains.idea.maven.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class MavenPlugin {
    private final MavenId mavenId;
    private final List<Execution> executions;

    public MavenPlugin(@Nullable String groupId, @Nullable String artifactId, @Nullable String version, @NotNull List<Execution> executions) {
        this.mavenId = new MavenId(groupId, artifactId, version);
        this.executions = List.copyOf(executions);
    }

    public @NotNull MavenId getMavenId() {
        return mavenId;
    }

    public @Nullable String getGroupId() {
        return mavenId.getGroupId();
    }

    public @Nullable String getArtifactId() {
        return mavenId.getArtifactId();
    }

    public @Nullable String getVersion() {
        return mavenId.getVersion();
    }

    public @NotNull String getDisplayString() {
        return mavenId.getDisplayString();
    }

    public @NotNull List<Execution> getExecutions() {
        return executions;
    }

    @Override
    public String toString() {
        return getDisplayString();
    }

    public static class Execution {
        private final String executionId;
        private final String phase;
        private final List<String> goals;

        public Execution(@Nullable String executionId, @Nullable String phase, @NotNull List<String> goals) {
            this.executionId = executionId;
            this.phase = phase;
            this.goals = List.copyOf(goals);
        }

        public @Nullable String getExecutionId() {
            return executionId;
        }

        public @Nullable String getPhase() {
            return phase;
        }

        public @NotNull List<String> getGoals() {
            return goals;
        }
    }
}
