// Stand-in for the IntelliJ Platform's JBIntSpinner: a JSpinner over whole numbers in a range.
package com.intellij.ui;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class JBIntSpinner extends JSpinner {
    public JBIntSpinner(int value, int minValue, int maxValue) { this(value, minValue, maxValue, 1); }

    public JBIntSpinner(int value, int minValue, int maxValue, int stepSize) {
        super(new SpinnerNumberModel(value, minValue, maxValue, stepSize));
    }

    public int getNumber() { return ((Number) getValue()).intValue(); }

    public void setNumber(int value) { setValue(value); }

    public void setMinimum(int min) { ((SpinnerNumberModel) getModel()).setMinimum(min); }

    public void setMaximum(int max) { ((SpinnerNumberModel) getModel()).setMaximum(max); }

    public void setMin(int min) { setMinimum(min); }

    public void setMax(int max) { setMaximum(max); }

    public int getMin() { return ((Number) ((SpinnerNumberModel) getModel()).getMinimum()).intValue(); }

    public int getMax() { return ((Number) ((SpinnerNumberModel) getModel()).getMaximum()).intValue(); }
}
