/*
 * Runs when the generation strategy changes: it sets the visibility of the sequenceType field,
 * then at once runs a SequenceTypeAction on "sequenceType" so the settings that depend on it are
 * refreshed in the same pass.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.EntityAttribute.GeneratedStrategy;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;

// Shows the sequence type field only for the SEQUENCE generation strategy
public class GenerateStrategyAction implements PropertyAction {
    private JpaAttributeForm props;
    private JpaAttributePropertiesPanel panel;

    public GenerateStrategyAction(JpaAttributeForm props, JpaAttributePropertiesPanel panel) {
        this.props = props;
        this.panel = panel;
    }

    @Override
    public void fire(String propertyId) {
        GeneratedStrategy generatedStrategy = (GeneratedStrategy) props.getPropertyValue(propertyId);
        // A null strategy compares false, so the field is hidden.
        boolean isVisibleFields = generatedStrategy == GeneratedStrategy.SEQUENCE;
        props.setVisibleField("sequenceType", isVisibleFields);
        // This runs after the visibility change and runs for every strategy, including a switch
        // away from SEQUENCE.
        new SequenceTypeAction(props, panel).fire("sequenceType");
    }
}
