// Stand-in for the IntelliJ Platform's LabeledComponent: a component with a label beside or above it.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class LabeledComponent<Comp extends JComponent> extends JPanel {
    private final JLabel myLabel = new JLabel();
    private Comp myComponent;
    private String myLabelLocation = BorderLayout.NORTH;

    public LabeledComponent() {
        super(new BorderLayout(4, 2));
        add(myLabel, myLabelLocation);
    }

    public static <Comp extends JComponent> LabeledComponent<Comp> create(@NotNull Comp component, @NotNull String text) {
        return create(component, text, BorderLayout.NORTH);
    }

    public static <Comp extends JComponent> LabeledComponent<Comp> create(@NotNull Comp component, @NotNull String text, @NotNull String labelLocation) {
        LabeledComponent<Comp> result = new LabeledComponent<>();
        result.setComponent(component);
        result.setText(text);
        result.setLabelLocation(labelLocation);
        return result;
    }

    /**
     * The text is set as given, so an ampersand stays visible, while the platform's
     * LabeledComponent treats it as a mnemonic marker.
     */
    public void setText(String text) { myLabel.setText(text); }

    public String getText() { return myLabel.getText(); }

    public JLabel getLabel() { return myLabel; }

    public Comp getComponent() { return myComponent; }

    public void setComponent(Comp component) {
        if (myComponent != null) remove(myComponent);
        myComponent = component;
        if (component != null) add(component, BorderLayout.CENTER);
        myLabel.setLabelFor(component);
        revalidate();
    }

    public String getLabelLocation() { return myLabelLocation; }

    public void setLabelLocation(@NotNull String labelLocation) {
        myLabelLocation = labelLocation;
        remove(myLabel);
        add(myLabel, labelLocation);
        revalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        myLabel.setEnabled(enabled);
        if (myComponent != null) myComponent.setEnabled(enabled);
    }
}
