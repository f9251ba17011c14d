// Stand-in for the IntelliJ Platform's MavenRunnerParameters: where and with which goals and profiles Maven runs.
package org.jetbrains.idea.maven.execution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MavenRunnerParameters implements Cloneable {
    private boolean pomExecution;
    private String workingDirPath;
    private String pomFileName;
    private List<String> goals;
    private List<String> enabledProfiles;
    private List<String> disabledProfiles;

    public MavenRunnerParameters() {
        this(true, "", null, List.of(), List.of(), List.of());
    }

    public MavenRunnerParameters(boolean isPomExecution, @NotNull String workingDirPath, @Nullable String pomFileName,
                                 @Nullable List<String> goals, @NotNull Collection<String> explicitEnabledProfiles,
                                 @NotNull Collection<String> explicitDisabledProfiles) {
        this.pomExecution = isPomExecution;
        this.workingDirPath = workingDirPath;
        this.pomFileName = pomFileName;
        this.goals = goals == null ? new ArrayList<>() : new ArrayList<>(goals);
        this.enabledProfiles = new ArrayList<>(explicitEnabledProfiles);
        this.disabledProfiles = new ArrayList<>(explicitDisabledProfiles);
    }

    public boolean isPomExecution() {
        return pomExecution;
    }

    public @NotNull String getWorkingDirPath() {
        return workingDirPath;
    }

    public void setWorkingDirPath(@NotNull String workingDirPath) {
        this.workingDirPath = workingDirPath;
    }

    public @Nullable String getPomFileName() {
        return pomFileName;
    }

    public void setPomFileName(@Nullable String pomFileName) {
        this.pomFileName = pomFileName;
    }

    public @NotNull List<String> getGoals() {
        return goals;
    }

    public void setGoals(@Nullable List<String> goals) {
        this.goals = goals == null ? new ArrayList<>() : new ArrayList<>(goals);
    }

    public @NotNull List<String> getEnabledProfiles() {
        return enabledProfiles;
    }

    public @NotNull List<String> getDisabledProfiles() {
        return disabledProfiles;
    }

    @Override
    public MavenRunnerParameters clone() {
        return new MavenRunnerParameters(pomExecution, workingDirPath, pomFileName, goals, enabledProfiles, disabledProfiles);
    }
}
