/*
 * Defines the nodes of the Helm services view. Each node is its own contributor: the platform asks
 * a node for its children through getServices and for each child's descriptor through
 * getServiceDescriptor, which defers to the child. Leaf fixes the children to none. Error and
 * Loading are the placeholder leaves that parents return instead of real children.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes;

import com.intellij.execution.services.ServiceViewContributor;
import com.intellij.execution.services.ServiceViewDescriptor;
import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the Helm services tree: it describes itself and lists its children, each child
 * describing itself in turn.
 */
public interface HelmNode extends ServiceViewContributor<HelmNode> {

    /**
     * Whether the services view shows the node's details (its descriptor's content) when selected.
     */
    default boolean isShowDetails() {
        // Off by default, so a node gets a content panel only when it overrides this.
        return false;
    }

    @Override
    default ServiceViewDescriptor getServiceDescriptor(Project project, HelmNode service) {
        // The descriptor of any child is simply that child's own descriptor.
        return service.getViewDescriptor(project);
    }

    /**
     * A node without children.
     */
    interface Leaf extends HelmNode {
        @Override
        default List<HelmNode> getServices(Project project) {
            // A new, empty, mutable list on each call.
            return new ArrayList<>();
        }
    }

    /**
     * Stands in for the children that failed to load: shows the failure's message.
     */
    final class Error implements Leaf {
        private final Throwable error;

        public Error(Throwable error) {
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }

        @Override
        public ServiceViewDescriptor getViewDescriptor(Project project) {
            // An exception without a message falls back to its class's simple name, so a bare
            // NullPointerException shows "NullPointerException".
            String message = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
            PresentationData presentation = new PresentationData(message, null, AllIcons.General.Error, null);
            // The tooltip repeats the message, so long text is still readable when the label is
            // cut off.
            presentation.setTooltip(message);
            // The presentation is built once, and the descriptor returns that same object on every
            // call.
            return () -> presentation;
        }
    }

    /**
     * Stands in for the children while they load.
     */
    final class Loading implements Leaf {
        /**
         * The one shared instance. The private constructor allows no others.
         */
        public static final Loading INSTANCE = new Loading();

        private Loading() {
        }

        @Override
        public ServiceViewDescriptor getViewDescriptor(Project project) {
            // A new presentation on each call.
            return () -> new PresentationData("Loading...", null, null, null);
        }
    }
}
