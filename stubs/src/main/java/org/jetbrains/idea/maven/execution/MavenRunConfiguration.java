// Stand-in for the IntelliJ Platform's MavenRunConfiguration: runs Maven (the project's mvnw, else mvn on the PATH) as a real process.
package org.jetbrains.idea.maven.execution;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.project.MavenGeneralSettings;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MavenRunConfiguration extends RunConfigurationBase<Object> {
    private MavenRunnerParameters runnerParameters = new MavenRunnerParameters();
    private MavenGeneralSettings generalSettings;
    private MavenRunnerSettings runnerSettings;

    public MavenRunConfiguration(@NotNull Project project, @Nullable ConfigurationFactory factory, @Nullable String name) {
        super(project, factory, name);
    }

    public @NotNull MavenRunnerParameters getRunnerParameters() {
        return runnerParameters;
    }

    public void setRunnerParameters(@NotNull MavenRunnerParameters parameters) {
        runnerParameters = parameters.clone();
    }

    public @Nullable MavenGeneralSettings getGeneralSettings() {
        return generalSettings;
    }

    public void setGeneralSettings(@Nullable MavenGeneralSettings settings) {
        generalSettings = settings == null ? null : settings.clone();
    }

    public @Nullable MavenRunnerSettings getRunnerSettings() {
        return runnerSettings;
    }

    public void setRunnerSettings(@Nullable MavenRunnerSettings settings) {
        runnerSettings = settings == null ? null : settings.clone();
    }

    @Override
    public RunConfiguration clone() {
        MavenRunConfiguration copy = (MavenRunConfiguration) super.clone();
        copy.runnerParameters = runnerParameters.clone();
        copy.generalSettings = generalSettings == null ? null : generalSettings.clone();
        copy.runnerSettings = runnerSettings == null ? null : runnerSettings.clone();
        return copy;
    }

    /** mvnw from the working folder or a folder above it, else mvn; -f pom, -P profiles, -o offline, goals. */
    public @NotNull GeneralCommandLine createCommandLine() {
        // This stub starts the mvnw script from the working folder or a folder above it, else mvn
        // from the PATH, as a plain OS process. The IntelliJ Platform's configuration instead
        // starts Maven through its own Java launcher, with the Maven home chosen in the settings.
        boolean windows = File.separatorChar == '\\';
        String exe = windows ? "mvn.cmd" : "mvn";
        String dir = runnerParameters.getWorkingDirPath();
        for (File d = new File(dir).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File wrapper = new File(d, windows ? "mvnw.cmd" : "mvnw");
            if (wrapper.isFile()) {
                exe = wrapper.getPath();
                break;
            }
        }
        List<String> args = new ArrayList<>();
        args.add(exe);
        String pom = runnerParameters.getPomFileName();
        if (pom != null && !pom.isEmpty()) args.addAll(List.of("-f", pom));
        List<String> profiles = new ArrayList<>(runnerParameters.getEnabledProfiles());
        for (String disabled : runnerParameters.getDisabledProfiles()) profiles.add("!" + disabled);
        if (!profiles.isEmpty()) args.addAll(List.of("-P", String.join(",", profiles)));
        // A null general or runner settings object adds nothing here. The IntelliJ Platform's
        // configuration falls back to the project's Maven general settings and runner settings
        // instead.
        if (generalSettings != null) {
            if (generalSettings.isWorkOffline()) args.add("-o");
            if (!generalSettings.getUserSettingsFile().isEmpty()) args.addAll(List.of("-s", generalSettings.getUserSettingsFile()));
        }
        args.addAll(runnerParameters.getGoals());
        GeneralCommandLine commandLine = new GeneralCommandLine(args).withWorkDirectory(dir);
        if (runnerSettings != null) {
            commandLine.withEnvironment(runnerSettings.getEnvironmentProperties());
            // VM options reach Maven only through the MAVEN_OPTS variable that the script reads.
            // The IntelliJ Platform passes them directly as options of the Java process it
            // launches.
            if (!runnerSettings.getVmOptions().isBlank()) commandLine.withEnvironment("MAVEN_OPTS", runnerSettings.getVmOptions());
        }
        return commandLine;
    }

    @Override
    public @Nullable RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
        return (ex, runner) -> {
            ProcessHandler handler = new KillableColoredProcessHandler(createCommandLine());
            ConsoleViewImpl console = new ConsoleViewImpl(getProject(), false);
            console.attachToProcess(handler);
            return new DefaultExecutionResult(console, handler);
        };
    }

    @Override
    public @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        return new SettingsEditor<MavenRunConfiguration>() {
            private final JTextField workingDir = new JTextField();
            private final JTextField goals = new JTextField();

            @Override
            protected void resetEditorFrom(@NotNull MavenRunConfiguration s) {
                workingDir.setText(s.runnerParameters.getWorkingDirPath());
                goals.setText(String.join(" ", s.runnerParameters.getGoals()));
            }

            @Override
            protected void applyEditorTo(@NotNull MavenRunConfiguration s) {
                s.runnerParameters.setWorkingDirPath(workingDir.getText().trim());
                s.runnerParameters.setGoals(Arrays.stream(goals.getText().trim().split("\\s+")).filter(g -> !g.isEmpty()).toList());
            }

            @Override
            protected @NotNull JComponent createEditor() {
                JPanel panel = new JPanel();
                panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                panel.add(new JLabel("Working directory:"));
                panel.add(workingDir);
                panel.add(new JLabel("Command line:"));
                panel.add(goals);
                return panel;
            }
        };
    }
}
