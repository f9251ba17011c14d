// Stand-in for the IntelliJ Platform's TitledSeparator: a title followed by a horizontal line.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class TitledSeparator extends JPanel {
    protected final JLabel myLabel = new JLabel();
    protected final JSeparator mySeparator = new JSeparator();

    public TitledSeparator() { this(""); }

    public TitledSeparator(String text) { this(text, null); }

    public TitledSeparator(String text, JComponent labelFor) {
        super(new GridBagLayout());
        setOpaque(false);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 0, 4, 6);
        add(myLabel, c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 0, 4, 0);
        add(mySeparator, c);
        setText(text);
        if (labelFor != null) myLabel.setLabelFor(labelFor);
    }

    public String getText() { return myLabel.getText(); }

    public void setText(String text) {
        myLabel.setText(text);
        myLabel.setVisible(text != null && !text.isEmpty());
    }

    public JLabel getLabel() { return myLabel; }

    public JSeparator getSeparator() { return mySeparator; }

    public void setTitleFont(java.awt.Font font) { myLabel.setFont(font); }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        myLabel.setEnabled(enabled);
    }
}
