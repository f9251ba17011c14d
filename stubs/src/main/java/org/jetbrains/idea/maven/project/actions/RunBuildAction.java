// Stand-in for the IntelliJ Platform's Maven RunBuildAction: runs the goals in the context on the selected Maven project.
package org.jetbrains.idea.maven.project.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.idea.maven.execution.MavenRunConfigurationType;
import org.jetbrains.idea.maven.execution.MavenRunnerParameters;
import org.jetbrains.idea.maven.model.MavenExplicitProfiles;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.utils.MavenDataKeys;
import org.jetbrains.idea.maven.utils.actions.MavenActionUtil;

import java.util.List;

public class RunBuildAction extends AnAction {
    @Override
    public void update(@NotNull AnActionEvent e) {
        DataContext context = e.getDataContext();
        List<String> goals = MavenDataKeys.MAVEN_GOALS.getData(context);
        e.getPresentation().setEnabled(goals != null && !goals.isEmpty() && MavenActionUtil.getMavenProject(context) != null);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        DataContext context = e.getDataContext();
        List<String> goals = MavenDataKeys.MAVEN_GOALS.getData(context);
        Project project = MavenActionUtil.getProject(context);
        MavenProject mavenProject = MavenActionUtil.getMavenProject(context);
        MavenProjectsManager manager = MavenActionUtil.getProjectsManager(context);
        if (goals == null || goals.isEmpty() || project == null || mavenProject == null || manager == null) return;
        MavenExplicitProfiles profiles = manager.getExplicitProfiles();
        MavenRunnerParameters params = new MavenRunnerParameters(true, mavenProject.getDirectory(), mavenProject.getFile().getName(),
                goals, profiles.getEnabledProfiles(), profiles.getDisabledProfiles());
        MavenRunConfigurationType.runConfiguration(project, params, null);
    }
}
