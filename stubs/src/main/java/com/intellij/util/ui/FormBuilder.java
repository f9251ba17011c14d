// Stand-in for the IntelliJ Platform's FormBuilder: a two-column form (labels, components) built line by line.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class FormBuilder {
    private final JPanel myPanel = new JPanel(new GridBagLayout());
    private int myLine;
    private int myVerticalGap = 5;
    private int myHorizontalGap = 10;
    private int myLeftIndent;
    private boolean myAlignLabelOnRight;

    public static @NotNull FormBuilder createFormBuilder() { return new FormBuilder(); }

    public FormBuilder setVerticalGap(int gap) { myVerticalGap = gap; return this; }

    public FormBuilder setHorizontalGap(int gap) { myHorizontalGap = gap; return this; }

    public FormBuilder setFormLeftIndent(int indent) { myLeftIndent = indent; return this; }

    public FormBuilder setAlignLabelOnRight(boolean alignLabelOnRight) { myAlignLabelOnRight = alignLabelOnRight; return this; }

    public FormBuilder addLabeledComponent(@Nullable String label, @NotNull JComponent component) {
        return addLabeledComponent(label, component, myVerticalGap, false);
    }

    public FormBuilder addLabeledComponent(@Nullable String label, @NotNull JComponent component, boolean labelOnTop) {
        return addLabeledComponent(label, component, myVerticalGap, labelOnTop);
    }

    public FormBuilder addLabeledComponent(@Nullable String label, @NotNull JComponent component, int topInset) {
        return addLabeledComponent(label, component, topInset, false);
    }

    public FormBuilder addLabeledComponent(@Nullable String label, @NotNull JComponent component, int topInset, boolean labelOnTop) {
        JLabel jLabel = label == null ? null : new JLabel(label);
        if (jLabel != null) jLabel.setLabelFor(component);
        return addLabeledComponent(jLabel, component, topInset, labelOnTop);
    }

    public FormBuilder addLabeledComponent(@Nullable JComponent label, @NotNull JComponent component) {
        return addLabeledComponent(label, component, myVerticalGap, false);
    }

    public FormBuilder addLabeledComponent(@Nullable JComponent label, @NotNull JComponent component, boolean labelOnTop) {
        return addLabeledComponent(label, component, myVerticalGap, labelOnTop);
    }

    public FormBuilder addLabeledComponent(@Nullable JComponent label, @NotNull JComponent component, int topInset) {
        return addLabeledComponent(label, component, topInset, false);
    }

    public FormBuilder addLabeledComponent(@Nullable JComponent label, @NotNull JComponent component, int topInset, boolean labelOnTop) {
        return add(label, component, topInset, labelOnTop, false);
    }

    public FormBuilder addLabeledComponentFillVertically(@Nullable String label, @NotNull JComponent component) {
        return add(label == null ? null : new JLabel(label), component, myVerticalGap, true, true);
    }

    public FormBuilder addComponent(@NotNull JComponent component) { return addComponent(component, myVerticalGap); }

    public FormBuilder addComponent(@NotNull JComponent component, int topInset) { return add(null, component, topInset, false, false); }

    public FormBuilder addComponentFillVertically(@NotNull JComponent component, int topInset) { return add(null, component, topInset, false, true); }

    public FormBuilder addComponentToRightColumn(@NotNull JComponent component) { return addComponentToRightColumn(component, myVerticalGap); }

    public FormBuilder addComponentToRightColumn(@NotNull JComponent component, int topInset) {
        return add(new JLabel(), component, topInset, false, false);
    }

    public FormBuilder addTooltip(@NotNull String text) {
        JLabel label = new JLabel(text);
        label.setForeground(UIUtil.getContextHelpForeground());
        return addComponentToRightColumn(label, 0);
    }

    public FormBuilder addSeparator() { return addSeparator(myVerticalGap); }

    public FormBuilder addSeparator(int topInset) { return addComponent(new JSeparator(), topInset); }

    public FormBuilder addVerticalGap(int height) {
        if (height < 0) {
            GridBagConstraints c = constraints(0, 2);
            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;
            myPanel.add(new JPanel(), c);
            myLine++;
            return this;
        }
        return addComponent(new JPanel(), height);
    }

    private GridBagConstraints constraints(int x, int width) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = myLine;
        c.gridwidth = width;
        c.anchor = GridBagConstraints.WEST;
        return c;
    }

    private FormBuilder add(@Nullable JComponent label, @NotNull JComponent component, int topInset, boolean labelOnTop, boolean fillVertically) {
        if (label != null && labelOnTop) {
            GridBagConstraints lc = constraints(0, 2);
            lc.insets = new Insets(topInset, myLeftIndent, 0, 0);
            myPanel.add(label, lc);
            myLine++;
            topInset = 2;
            label = null;
        }
        if (label != null) {
            GridBagConstraints lc = constraints(0, 1);
            lc.insets = new Insets(topInset, myLeftIndent, 0, myHorizontalGap);
            lc.anchor = myAlignLabelOnRight ? GridBagConstraints.EAST : GridBagConstraints.WEST;
            myPanel.add(label, lc);
        }
        GridBagConstraints c = constraints(label != null ? 1 : 0, label != null ? 1 : 2);
        c.insets = new Insets(topInset, label != null ? 0 : myLeftIndent, 0, 0);
        c.weightx = 1;
        c.fill = fillVertically ? GridBagConstraints.BOTH : getFill(component);
        if (fillVertically) c.weighty = 1;
        myPanel.add(component, c);
        myLine++;
        return this;
    }

    /** How a line's component fills its cell (a GridBagConstraints fill). */
    protected int getFill(JComponent component) { return GridBagConstraints.HORIZONTAL; }

    public @NotNull JPanel getPanel() { return myPanel; }

    public int getLineCount() { return myLine; }
}
