// Stand-in for the IntelliJ Platform's SimpleServiceViewDescriptor: a Services view entry with a name and an icon.
package com.intellij.execution.services;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

public class SimpleServiceViewDescriptor implements ServiceViewDescriptor {
    private final PresentationData presentation;

    public SimpleServiceViewDescriptor(String name, Icon icon) {
        presentation = new PresentationData(name, null, icon, null);
    }

    @Override
    public ItemPresentation getPresentation() {
        return presentation;
    }
}
