// Stand-in for the IntelliJ Platform's NamedConfigurable: a settings page for one named object, with its name field above its options.
package com.intellij.openapi.ui;

import com.intellij.openapi.options.Configurable;
import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import java.awt.BorderLayout;

public abstract class NamedConfigurable<T> implements Configurable {
    private final boolean myNameEditable;
    private final Runnable myUpdateTree;
    private JPanel myPanel;
    private JComponent myOptionsComponent;
    private final JBTextField myNameField = new JBTextField();

    protected NamedConfigurable() { this(false, null); }

    protected NamedConfigurable(boolean isNameEditable, @Nullable Runnable updateTree) {
        myNameEditable = isNameEditable;
        myUpdateTree = updateTree;
        myNameField.getDocument().addDocumentListener(new com.intellij.ui.DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent e) {
                if (!myNameEditable) return;
                setDisplayName(myNameField.getText());
                if (myUpdateTree != null) myUpdateTree.run();
            }
        });
    }

    public boolean isNameEditable() { return myNameEditable; }

    public abstract void setDisplayName(String name);

    public abstract T getEditableObject();

    public abstract String getBannerSlogan();

    public abstract JComponent createOptionsPanel();

    public @Nullable Icon getIcon(boolean expanded) { return null; }

    public JComponent getOptionsComponent() {
        if (myOptionsComponent == null) myOptionsComponent = createOptionsPanel();
        return myOptionsComponent;
    }

    @Override
    public JComponent createComponent() {
        if (myPanel == null) {
            myPanel = new JPanel(new BorderLayout());
            if (myNameEditable) {
                JPanel name = new JPanel(new BorderLayout(6, 0));
                name.add(new JLabel("Name:"), BorderLayout.WEST);
                name.add(myNameField, BorderLayout.CENTER);
                myNameField.setText(getDisplayName());
                myPanel.add(name, BorderLayout.NORTH);
            }
            JComponent options = getOptionsComponent();
            if (options != null) myPanel.add(options, BorderLayout.CENTER);
        }
        return myPanel;
    }

    @Override
    public void disposeUIResources() {
        myPanel = null;
        myOptionsComponent = null;
    }
}
