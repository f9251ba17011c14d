// Stand-in for the IntelliJ Gradle plug-in's GradleExecutionEnvironmentProvider: runs a run configuration's task through Gradle (EP org.jetbrains.plugins.gradle.executionEnvironmentProvider).
package org.jetbrains.plugins.gradle.execution.build;

import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.task.ExecuteRunConfigurationTask;
import org.jetbrains.annotations.Nullable;

public interface GradleExecutionEnvironmentProvider {
    ExtensionPointName<GradleExecutionEnvironmentProvider> EP_NAME =
            ExtensionPointName.create("org.jetbrains.plugins.gradle.executionEnvironmentProvider");

    boolean isApplicable(@Nullable ExecuteRunConfigurationTask task);

    @Nullable ExecutionEnvironment createExecutionEnvironment(@Nullable Project project, @Nullable ExecuteRunConfigurationTask task,
                                                             @Nullable Executor executor);
}
