// Stand-in for the IntelliJ Platform's MavenRunConfigurationType: the Maven run configuration type, and runs Maven goals at once.
package org.jetbrains.idea.maven.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import icons.MavenIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.project.MavenGeneralSettings;

import java.io.File;

public final class MavenRunConfigurationType extends ConfigurationTypeBase {
    private static final Logger LOG = Logger.getInstance(MavenRunConfigurationType.class);
    private static final MavenRunConfigurationType UNREGISTERED = new MavenRunConfigurationType();

    public MavenRunConfigurationType() {
        super("MavenRunConfiguration", "Maven", "Maven run configuration", MavenIcons.ExecuteMavenGoal);
        addFactory(new ConfigurationFactory(this) {
            @Override
            public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
                return new MavenRunConfiguration(project, this, "");
            }
        });
    }

    /** The registered type, or this stand-in's own one where plugin.xml registers none. */
    public static @NotNull MavenRunConfigurationType getInstance() {
        for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
            if (type instanceof MavenRunConfigurationType maven) return maven;
        }
        // When no Maven type is registered, this stub returns its own unregistered instance. The
        // IntelliJ Platform's lookup, through ConfigurationTypeUtil, fails with an exception
        // instead.
        return UNREGISTERED;
    }

    public static void runConfiguration(@NotNull Project project, @NotNull MavenRunnerParameters params,
                                        @Nullable ProgramRunner.Callback callback) {
        runConfiguration(project, params, null, null, callback, false);
    }

    public static void runConfiguration(@NotNull Project project, @NotNull MavenRunnerParameters params,
                                        @Nullable MavenGeneralSettings settings, @Nullable MavenRunnerSettings runnerSettings,
                                        @Nullable ProgramRunner.Callback callback, boolean isDelegate) {
        RunnerAndConfigurationSettings configSettings = createRunnerAndConfigurationSettings(settings, runnerSettings, params, project);
        try {
            ExecutionEnvironment environment = ExecutionEnvironmentBuilder
                    .create(DefaultRunExecutor.getRunExecutorInstance(), configSettings).build(callback);
            environment.getRunner().execute(environment);
        } catch (ExecutionException | RuntimeException e) {
            LOG.warn("Cannot run Maven: " + e.getMessage());
            if (callback != null) callback.processNotStarted(e);
        }
    }

    public static @NotNull RunnerAndConfigurationSettings createRunnerAndConfigurationSettings(
            @Nullable MavenGeneralSettings generalSettings, @Nullable MavenRunnerSettings runnerSettings,
            @NotNull MavenRunnerParameters params, @NotNull Project project) {
        ConfigurationFactory factory = getInstance().getConfigurationFactories()[0];
        RunnerAndConfigurationSettings settings = RunManager.getInstance(project).createConfiguration(generateName(params), factory);
        MavenRunConfiguration configuration = (MavenRunConfiguration) settings.getConfiguration();
        configuration.setRunnerParameters(params);
        configuration.setGeneralSettings(generalSettings);
        configuration.setRunnerSettings(runnerSettings);
        return settings;
    }

    public static @NotNull String generateName(@NotNull MavenRunnerParameters params) {
        String folder = new File(params.getWorkingDirPath()).getName();
        return (folder.isEmpty() ? "" : folder + " ") + "[" + String.join(",", params.getGoals()) + "]";
    }
}
