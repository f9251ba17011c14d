// Stand-in for the IntelliJ Platform's RunContextAction: runs, with its executor, the configuration the registered producers make from the context.
package com.intellij.execution.actions;

import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class RunContextAction extends AnAction {
    private final Executor myExecutor;

    public RunContextAction(@NotNull Executor executor) {
        super(executor.getStartActionText(), executor.getDescription(), executor.getIcon());
        myExecutor = executor;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabledAndVisible(ConfigurationContext.getFromContext(e.getDataContext(), e.getPlace()).getPsiLocation() != null);
    }

    /** An existing configuration made from the context, else the preferred new one (temporary, added and selected); then runs it. */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        ConfigurationContext context = ConfigurationContext.getFromContext(e.getDataContext(), e.getPlace());
        if (context.getPsiLocation() == null) return;
        RunManager runManager = RunManager.getInstance(context.getProject());
        List<RunConfigurationProducer<?>> producers = RunConfigurationProducer.EP_NAME.getExtensionList();
        for (RunConfigurationProducer<?> producer : producers) {
            RunnerAndConfigurationSettings existing = producer.findExistingConfiguration(context);
            if (existing == null) continue;
            runManager.setSelectedConfiguration(existing);
            ProgramRunnerUtil.executeConfiguration(existing, myExecutor);
            return;
        }
        ConfigurationFromContext made = null;
        // When several producers make a configuration, the platform's action can let the user
        // choose; here one is picked without asking, and a later candidate replaces the kept one
        // only when it is preferred and the kept one is not.
        for (RunConfigurationProducer<?> producer : producers) {
            ConfigurationFromContext candidate = producer.createConfigurationFromContext(context);
            if (candidate != null && (made == null || candidate.isPreferredTo(made) && !made.isPreferredTo(candidate))) made = candidate;
        }
        if (made == null) return;
        RunnerAndConfigurationSettings settings = made.getConfigurationSettings();
        settings.setTemporary(true);
        runManager.setSelectedConfiguration(settings);
        made.getConfigurationProducer().onFirstRun(made, context, () -> ProgramRunnerUtil.executeConfiguration(settings, myExecutor));
    }
}
