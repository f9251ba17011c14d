// Stand-in for the IntelliJ Platform's ServiceViewContributor: gives the Services view a root entry and its services.
package com.intellij.execution.services;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.List;

public interface ServiceViewContributor<T> {
    ExtensionPointName<ServiceViewContributor<?>> CONTRIBUTOR_EP_NAME = ExtensionPointName.create("com.intellij.serviceViewContributor");

    ServiceViewDescriptor getViewDescriptor(Project project);

    List<T> getServices(Project project);

    ServiceViewDescriptor getServiceDescriptor(Project project, T service);

    /** The registered root contributor of that class, or null. */
    static <C> C findRootContributor(Class<C> contributorClass) {
        for (ServiceViewContributor<?> contributor : CONTRIBUTOR_EP_NAME.getExtensionList()) {
            if (contributorClass.isInstance(contributor)) return contributorClass.cast(contributor);
        }
        return null;
    }
}
