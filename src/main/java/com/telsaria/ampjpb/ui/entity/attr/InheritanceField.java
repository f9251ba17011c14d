/*
 * A form combo box of inheritance types whose renderer draws a null entry as a greyed "Default
 * (…)" label built from the configured default type, and every other entry as its plain toString
 * text.
 */
package com.telsaria.ampjpb.ui.entity.attr;

import com.telsaria.ampjpb.model.Entity.InheritanceType;
import com.telsaria.ampjpb.ui.propertyform.FormComboBox;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.jgoodies.binding.value.ValueModel;

import java.util.List;

import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

public class InheritanceField extends FormComboBox<InheritanceType> {
    /**
     * Used only to label the null entry; starts as SINGLE_TABLE until setDefaultType replaces it.
     */
    private InheritanceType defaultType = InheritanceType.SINGLE_TABLE;

    public InheritanceField(List<InheritanceType> options, ValueModel valueModel, ValueModel triggerChannel, Runnable triggerCommit) {
        super(options, valueModel, triggerChannel, triggerCommit);

        setRenderer(new EmptyTextListCellRenderer());
    }

    /**
     * Only stores the value; the new label appears the next time a cell is rendered.
     */
    public void setDefaultType(InheritanceType defaultType) {
        this.defaultType = defaultType;
    }

    /**
     * An inner class, so each render reads the enclosing field's current defaultType.
     */
    private class EmptyTextListCellRenderer extends ColoredListCellRenderer<InheritanceType> {

        @Override
        protected void customizeCellRenderer(@NotNull JList<? extends InheritanceType> list, InheritanceType value, int index, boolean selected, boolean hasFocus) {
            // The null option gets the default's toString wrapped in "Default (…)", in gray text.
            if (value == null) {
                append(String.format("Default (%s)", defaultType), SimpleTextAttributes.GRAY_ATTRIBUTES);
            } else {
                append(value.toString());
            }
        }
    }
}
