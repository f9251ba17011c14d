// Stand-in for the IntelliJ Platform's ServiceViewDescriptor: how one entry of the Services view looks and what it shows.
package com.intellij.execution.services;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.pom.Navigatable;

import javax.swing.JComponent;

public interface ServiceViewDescriptor {
    ItemPresentation getPresentation();

    default JComponent getContentComponent() {
        return null;
    }

    default ActionGroup getToolbarActions() {
        return null;
    }

    default ActionGroup getPopupActions() {
        return null;
    }

    default Navigatable getNavigatable() {
        return null;
    }

    default boolean isVisible() {
        return true;
    }
}
