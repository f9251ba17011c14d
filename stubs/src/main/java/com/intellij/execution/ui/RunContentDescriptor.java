// Stand-in for the IntelliJ Platform's RunContentDescriptor: a run tab with its console and process.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.Disposable;
import com.intellij.ui.content.Content;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

public class RunContentDescriptor implements Disposable {
    private ExecutionConsole executionConsole;
    private ProcessHandler processHandler;
    private JComponent component;
    private final String displayName;
    private final Icon icon;
    private Content attachedContent;
    private RunContentDescriptorReusePolicy reusePolicy = RunContentDescriptorReusePolicy.DEFAULT;
    private boolean autoFocusContent;
    private long executionId;

    public RunContentDescriptor(@Nullable ExecutionConsole executionConsole, @Nullable ProcessHandler processHandler,
                                @Nullable JComponent component, String displayName, @Nullable Icon icon) {
        this.executionConsole = executionConsole;
        this.processHandler = processHandler;
        this.component = component;
        this.displayName = displayName;
        this.icon = icon;
    }

    public RunContentDescriptor(@Nullable ExecutionConsole executionConsole, @Nullable ProcessHandler processHandler,
                                @Nullable JComponent component, String displayName) {
        this(executionConsole, processHandler, component, displayName, null);
    }

    public @Nullable ExecutionConsole getExecutionConsole() {
        return executionConsole;
    }

    public @Nullable ProcessHandler getProcessHandler() {
        return processHandler;
    }

    public void setProcessHandler(@Nullable ProcessHandler processHandler) {
        this.processHandler = processHandler;
    }

    public @Nullable JComponent getComponent() {
        return component;
    }

    public String getDisplayName() {
        return displayName;
    }

    public @Nullable Icon getIcon() {
        return icon;
    }

    public @Nullable Content getAttachedContent() {
        return attachedContent;
    }

    public void setAttachedContent(@NotNull Content content) {
        attachedContent = content;
    }

    public @NotNull RunContentDescriptorReusePolicy getReusePolicy() {
        return reusePolicy;
    }

    public void setReusePolicy(@NotNull RunContentDescriptorReusePolicy reusePolicy) {
        this.reusePolicy = reusePolicy;
    }

    public boolean isAutoFocusContent() {
        return autoFocusContent;
    }

    public void setAutoFocusContent(boolean autoFocusContent) {
        this.autoFocusContent = autoFocusContent;
    }

    public long getExecutionId() {
        return executionId;
    }

    public void setExecutionId(long executionId) {
        this.executionId = executionId;
    }

    @Override
    public void dispose() {
        if (executionConsole != null) executionConsole.dispose();
        executionConsole = null;
        component = null;
    }
}
