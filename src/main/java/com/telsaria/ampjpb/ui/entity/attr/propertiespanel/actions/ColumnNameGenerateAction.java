/*
 * Asks the panel to regenerate the column name whenever the watched property fires. It ignores the
 * property id and does nothing for transient attributes.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;

public class ColumnNameGenerateAction implements PropertyAction {

    private final JpaAttributePropertiesPanel panel;

    public ColumnNameGenerateAction(JpaAttributePropertiesPanel panel) {
        this.panel = panel;
    }

    @Override
    public void fire(String propertyId) {
        if (!this.panel.getAttribute().isTransient()) {
            panel.generateColumnName();
        }
    }
}
