// Stand-in for the IntelliJ Gradle plug-in's GradleRunConfiguration: runs Gradle tasks (the wrapper or gradle) as a real process.
package org.jetbrains.plugins.gradle.service.execution;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings;
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.gradle.util.GradleConstants;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.util.Arrays;

public class GradleRunConfiguration extends RunConfigurationBase<Object> {
    private ExternalSystemTaskExecutionSettings mySettings = new ExternalSystemTaskExecutionSettings();
    private boolean myRunAsTest;

    public GradleRunConfiguration(@NotNull Project project, @Nullable ConfigurationFactory factory, @Nullable String name) {
        super(project, factory, name);
        mySettings.setExternalSystemIdString(GradleConstants.SYSTEM_ID.toString());
    }

    public @NotNull ExternalSystemTaskExecutionSettings getSettings() { return mySettings; }

    public boolean isRunAsTest() { return myRunAsTest; }

    public void setRunAsTest(boolean runAsTest) { myRunAsTest = runAsTest; }

    /**
     * This stub starts the tasks as an ordinary process in a console, unlike the Gradle plug-in,
     * whose run configuration executes them through the external-system task runner; myRunAsTest
     * is not read here.
     */
    @Override
    public @Nullable RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
        return (ex, runner) -> {
            KillableColoredProcessHandler handler =
                    new KillableColoredProcessHandler(ExternalSystemUtil.commandLine(mySettings, GradleConstants.SYSTEM_ID));
            ConsoleViewImpl console = new ConsoleViewImpl(getProject(), false);
            console.attachToProcess(handler);
            return new DefaultExecutionResult(console, handler);
        };
    }

    @Override
    public RunConfiguration clone() {
        GradleRunConfiguration copy = (GradleRunConfiguration) super.clone();
        copy.mySettings = mySettings.clone();
        copy.myRunAsTest = myRunAsTest;
        return copy;
    }

    /**
     * This stub shows only a project path and a task list, unlike the Gradle plug-in's editor,
     * which also has script parameters, VM options and environment.
     */
    @Override
    public @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        return new SettingsEditor<GradleRunConfiguration>() {
            private final JTextField myPath = new JTextField();
            private final JTextField myTasks = new JTextField();

            @Override protected void resetEditorFrom(@NotNull GradleRunConfiguration s) {
                myPath.setText(s.mySettings.getExternalProjectPath() == null ? "" : s.mySettings.getExternalProjectPath());
                myTasks.setText(String.join(" ", s.mySettings.getTaskNames()));
            }

            @Override protected void applyEditorTo(@NotNull GradleRunConfiguration s) {
                s.mySettings.setExternalProjectPath(myPath.getText().trim());
                s.mySettings.setTaskNames(Arrays.stream(myTasks.getText().trim().split("\\s+")).filter(t -> !t.isEmpty()).toList());
            }

            @Override protected @NotNull JComponent createEditor() {
                JPanel panel = new JPanel();
                panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                panel.add(new JLabel("Gradle project:"));
                panel.add(myPath);
                panel.add(new JLabel("Tasks:"));
                panel.add(myTasks);
                return panel;
            }
        };
    }
}
