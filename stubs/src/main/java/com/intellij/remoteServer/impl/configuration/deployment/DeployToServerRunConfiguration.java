// Stand-in for the IntelliJ Platform's DeployToServerRunConfiguration: deploys a source to a named server; runs the deployment's process.
package com.intellij.remoteServer.impl.configuration.deployment;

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
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DeployToServerRunConfiguration<S extends ServerConfiguration, D extends DeploymentConfiguration>
        extends RunConfigurationBase<Object> {
    private final ServerType<S> myServerType;
    private String myServerName;
    private DeploymentSource myDeploymentSource;
    private D myDeploymentConfiguration;

    public DeployToServerRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, @Nullable String name,
                                          @NotNull ServerType<S> serverType) {
        super(project, factory, name);
        myServerType = serverType;
    }

    public @NotNull ServerType<S> getServerType() { return myServerType; }

    public @Nullable String getServerName() { return myServerName; }

    public void setServerName(@Nullable String serverName) { myServerName = serverName; }

    public DeploymentSource getDeploymentSource() { return myDeploymentSource; }

    public void setDeploymentSource(DeploymentSource source) { myDeploymentSource = source; }

    public D getDeploymentConfiguration() { return myDeploymentConfiguration; }

    public void setDeploymentConfiguration(D configuration) { myDeploymentConfiguration = configuration; }

    /** The deployment's process, changed by the applicable extensions, with its output in a console. */
    @Override
    public @Nullable RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
        // The platform's run configuration deploys through a connection to the chosen server,
        // while this stub runs the deployment's command line as a local process and shows its
        // output in a console.
        if (myDeploymentSource == null || myDeploymentConfiguration == null) throw new ExecutionException("Nothing to deploy");
        RemoteServer<?> server = myServerName == null ? null : RemoteServersManager.getInstance().findByName(myServerName, myServerType);
        GeneralCommandLine commandLine = myDeploymentConfiguration.createCommandLine(getProject(), myDeploymentSource, server);
        if (commandLine == null) throw new ExecutionException("The deployment of " + myDeploymentSource.getPresentableName() + " has no process");
        for (DeployToServerRunConfigurationExtension extension : DeployToServerRunConfigurationExtension.EP_NAME.getExtensionList()) {
            if (extension.isApplicableFor(this) && extension.isEnabledFor(this, null)) {
                extension.patchCommandLine(this, null, commandLine, environment.getRunner().getRunnerId());
            }
        }
        return (ex, runner) -> {
            KillableColoredProcessHandler handler = new KillableColoredProcessHandler(commandLine);
            ConsoleViewImpl console = new ConsoleViewImpl(getProject(), false);
            console.attachToProcess(handler);
            return new DefaultExecutionResult(console, handler);
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public RunConfiguration clone() {
        DeployToServerRunConfiguration<S, D> copy = (DeployToServerRunConfiguration<S, D>) super.clone();
        copy.myServerName = myServerName;
        copy.myDeploymentSource = myDeploymentSource;
        copy.myDeploymentConfiguration = myDeploymentConfiguration == null ? null : (D) myDeploymentConfiguration.clone();
        return copy;
    }

    @Override
    public @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        // Only the server name is edited here, as free text, and blank input clears it; the
        // platform's editor picks the server from a list and also edits the deployment source and
        // its settings.
        return new SettingsEditor<DeployToServerRunConfiguration<S, D>>() {
            private final JTextField myServer = new JTextField();

            @Override protected void resetEditorFrom(@NotNull DeployToServerRunConfiguration<S, D> s) {
                myServer.setText(s.getServerName() == null ? "" : s.getServerName());
            }

            @Override protected void applyEditorTo(@NotNull DeployToServerRunConfiguration<S, D> s) {
                String name = myServer.getText().trim();
                s.setServerName(name.isEmpty() ? null : name);
            }

            @Override protected @NotNull JComponent createEditor() {
                JPanel panel = new JPanel();
                panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                panel.add(new JLabel("Server:"));
                panel.add(myServer);
                return panel;
            }
        };
    }
}
