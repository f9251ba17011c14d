// Stand-in for the IntelliJ Platform's RunContentManagerImpl: keeps run tabs, shows them in the executor's tool window.
package com.intellij.execution.ui.impl;

import com.intellij.execution.Executor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.execution.ui.RunContentWithExecutorListener;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public final class RunContentManagerImpl implements RunContentManager {
    private final Project project;
    private final List<RunContentDescriptor> descriptors = new CopyOnWriteArrayList<>();
    private volatile RunContentDescriptor selected;

    public RunContentManagerImpl(@NotNull Project project) {
        this.project = project;
    }

    @Override
    public void showRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor) {
        RunContentWithExecutorListener publisher = project.getMessageBus().syncPublisher(TOPIC);
        for (RunContentDescriptor old : new ArrayList<>(descriptors)) {
            boolean finished = old.getProcessHandler() == null || old.getProcessHandler().isProcessTerminated();
            if (finished && old.getReusePolicy().canBeReusedBy(descriptor) && old.getDisplayName() != null
                    && old.getDisplayName().equals(descriptor.getDisplayName())) {
                removeRunContent(executor, old);
            }
        }
        descriptors.add(descriptor);
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(executor.getToolWindowId());
        if (toolWindow != null && descriptor.getComponent() != null) {
            Content content = ContentFactory.getInstance().createContent(descriptor.getComponent(), descriptor.getDisplayName(), false);
            toolWindow.getContentManager().addContent(content);
            toolWindow.getContentManager().setSelectedContent(content);
            descriptor.setAttachedContent(content);
        }
        selected = descriptor;
        publisher.contentSelected(descriptor, executor);
    }

    @Override
    public @NotNull List<RunContentDescriptor> getAllDescriptors() {
        return new ArrayList<>(descriptors);
    }

    @Override
    public @Nullable RunContentDescriptor getSelectedContent() {
        return selected;
    }

    @Override
    public boolean removeRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor) {
        if (!descriptors.remove(descriptor)) return false;
        Content content = descriptor.getAttachedContent();
        if (content != null && content.getManager() != null) content.getManager().removeContent(content, true);
        if (selected == descriptor) selected = null;
        project.getMessageBus().syncPublisher(TOPIC).contentRemoved(descriptor, executor);
        return true;
    }
}
