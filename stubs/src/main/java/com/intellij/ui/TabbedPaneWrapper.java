// Stand-in for the IntelliJ Platform's TabbedPaneWrapper: a JTabbedPane whose tabs are wrapped in TabWrapper panels.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import java.awt.BorderLayout;

public class TabbedPaneWrapper {
    private final JTabbedPane myPane = new JTabbedPane();

    public TabbedPaneWrapper() { }

    public void addTab(String title, JComponent component) { myPane.addTab(title, new TabWrapper(component)); }

    public JComponent getComponent() { return myPane; }

    public int getSelectedIndex() { return myPane.getSelectedIndex(); }

    public void setSelectedIndex(int index) { myPane.setSelectedIndex(index); }

    /** The panel that holds one tab's component. */
    public static final class TabWrapper extends JPanel {
        private final JComponent myComponent;

        public TabWrapper(JComponent component) {
            super(new BorderLayout());
            myComponent = component;
            add(component, BorderLayout.CENTER);
        }

        public JComponent getComponent() { return myComponent; }
    }
}
