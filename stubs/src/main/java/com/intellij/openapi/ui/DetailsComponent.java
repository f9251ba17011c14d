// Stand-in for the IntelliJ Platform's DetailsComponent: the panel that shows the page of the item chosen in a master list.
package com.intellij.openapi.ui;

import com.intellij.ui.components.JBPanel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class DetailsComponent {
    private final JPanel myComponent = new JBPanel<>(new BorderLayout());

    public @NotNull JComponent getComponent() { return myComponent; }

    public void setContent(@Nullable JComponent content) {
        myComponent.removeAll();
        if (content != null) myComponent.add(content, BorderLayout.CENTER);
        myComponent.revalidate();
        myComponent.repaint();
    }
}
