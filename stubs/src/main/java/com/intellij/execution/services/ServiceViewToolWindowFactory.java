// Stand-in for the IntelliJ Platform's Services tool window: a tree of the registered contributors' services and the selected one's content.
package com.intellij.execution.services;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.ContentFactory;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/** The plug-in registers it as the tool window "Services" (ServiceViewManager.TOOL_WINDOW_ID). */
public final class ServiceViewToolWindowFactory implements ToolWindowFactory {
    /** A tree entry: a service (or a contributor's root) with its descriptor. */
    private record Entry(Object service, ServiceViewDescriptor descriptor) {
        @Override public String toString() {
            ItemPresentation presentation = descriptor == null ? null : descriptor.getPresentation();
            String text = presentation == null ? null : presentation.getPresentableText();
            return text == null ? String.valueOf(service) : text;
        }
    }

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Services");
        DefaultTreeModel model = new DefaultTreeModel(root);
        JTree tree = new JTree(model);
        tree.setRootVisible(false);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JLabel());
        tree.addTreeSelectionListener(e -> {
            Object node = e.getPath().getLastPathComponent();
            JComponent content = node instanceof DefaultMutableTreeNode n && n.getUserObject() instanceof Entry entry
                    && entry.descriptor() != null ? entry.descriptor().getContentComponent() : null;
            split.setRightComponent(content != null ? content : new JLabel());
        });
        Runnable refresh = () -> SwingUtilities.invokeLater(() -> {
            fill(project, root);
            model.reload();
            for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
            select(tree, root, ServiceViewManager.getInstance(project).getSelectedService());
        });
        refresh.run();
        project.getMessageBus().connect(project).subscribe(ServiceEventListener.TOPIC, event -> refresh.run());
        ApplicationManager.getApplication().getMessageBus().connect(project)
                .subscribe(ServiceEventListener.TOPIC, event -> refresh.run());
        toolWindow.getContentManager().addContent(ContentFactory.getInstance().createContent(split, "", false));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void fill(Project project, DefaultMutableTreeNode root) {
        root.removeAllChildren();
        for (ServiceViewContributor contributor : ServiceViewContributor.CONTRIBUTOR_EP_NAME.getExtensionList()) {
            DefaultMutableTreeNode contributorNode = new DefaultMutableTreeNode(new Entry(contributor, contributor.getViewDescriptor(project)));
            for (Object service : contributor.getServices(project)) {
                ServiceViewDescriptor descriptor = contributor.getServiceDescriptor(project, service);
                if (descriptor == null || descriptor.isVisible()) contributorNode.add(new DefaultMutableTreeNode(new Entry(service, descriptor)));
            }
            root.add(contributorNode);
        }
    }

    private static void select(JTree tree, DefaultMutableTreeNode root, Object service) {
        if (service == null) return;
        for (var nodes = root.depthFirstEnumeration(); nodes.hasMoreElements(); ) {
            if (nodes.nextElement() instanceof DefaultMutableTreeNode node && node.getUserObject() instanceof Entry entry
                    && entry.service().equals(service)) {
                tree.setSelectionPath(new TreePath(node.getPath()));
                return;
            }
        }
    }
}
