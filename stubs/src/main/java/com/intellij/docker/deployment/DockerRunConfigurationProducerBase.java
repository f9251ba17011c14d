// Stand-in for the IntelliJ Platform's DockerRunConfigurationProducerBase: makes Docker run configurations from a Dockerfile or compose file in context.
package com.intellij.docker.deployment;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.List;

public abstract class DockerRunConfigurationProducerBase
        extends LazyRunConfigurationProducer<DeployToServerRunConfiguration<?, DockerDeploymentConfiguration>> {

    /** The source type of a file this producer handles, or null. */
    protected abstract @Nullable DockerSingletonDeploymentSourceType getDeploymentSourceType(@NotNull PsiFile psiFile);

    protected void customizeConfiguration(@NotNull DockerDeploymentConfiguration configuration, @NotNull PsiElement psi,
                                          @NotNull PsiFile file) {
    }

    @Override
    protected boolean setupConfigurationFromContext(@NotNull DeployToServerRunConfiguration<?, DockerDeploymentConfiguration> configuration,
                                                    @NotNull ConfigurationContext context, @NotNull Ref<PsiElement> sourceElement) {
        PsiElement psi = context.getPsiLocation();
        PsiFile file = psi == null ? null : psi.getContainingFile();
        if (file == null || file.getVirtualFile() == null) return false;
        DockerSingletonDeploymentSourceType type = getDeploymentSourceType(file);
        if (type == null) return false;
        DeploymentSource source = type.getSingletonSource();
        Project project = context.getProject();
        DeploymentConfigurator<DockerDeploymentConfiguration, RemoteServer<DockerCloudConfiguration>> configurator =
                DockerCloudType.getInstance().createDeploymentConfigurator(project);
        DockerDeploymentConfiguration deployment = configurator.createDefaultConfiguration(source);
        deployment.setSourceFilePath(relativePath(project, file.getVirtualFile()));
        customizeConfiguration(deployment, psi, file);
        configuration.setDeploymentSource(source);
        configuration.setDeploymentConfiguration(deployment);
        String name = configurator.suggestConfigurationName(source, deployment);
        if (name != null) configuration.setName(name);
        List<RemoteServer<DockerCloudConfiguration>> servers = RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance());
        configuration.setServerName(servers.isEmpty() ? null : servers.get(0).getName());
        sourceElement.set(file);
        return true;
    }

    @Override
    public boolean isConfigurationFromContext(@NotNull DeployToServerRunConfiguration<?, DockerDeploymentConfiguration> configuration,
                                              @NotNull ConfigurationContext context) {
        PsiElement psi = context.getPsiLocation();
        PsiFile file = psi == null ? null : psi.getContainingFile();
        DockerDeploymentConfiguration deployment = configuration.getDeploymentConfiguration();
        if (file == null || deployment == null) return false;
        return isConfigurationFromContext(deployment, psi, file);
    }

    /** Whether the configuration deploys the context's file with a source type of this producer. */
    protected boolean isConfigurationFromContext(@NotNull DockerDeploymentConfiguration configuration, @NotNull PsiElement contextPsi,
                                                 @NotNull PsiFile contextFile) {
        VirtualFile file = contextFile.getVirtualFile();
        return file != null && getDeploymentSourceType(contextFile) != null
                && relativePath(contextFile.getProject(), file).equals(configuration.getSourceFilePath());
    }

    private static String relativePath(Project project, VirtualFile file) {
        Path path = file.toNioPath();
        String base = project.getBasePath();
        if (base != null && path.startsWith(Path.of(base))) return Path.of(base).relativize(path).toString().replace('\\', '/');
        return path.toString().replace('\\', '/');
    }
}
