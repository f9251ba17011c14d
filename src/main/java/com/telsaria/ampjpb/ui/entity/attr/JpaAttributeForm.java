/*
 * Builds the property rows of an entity attribute form and wires each field to actions.
 * attachField places a label and field per property in the MigLayout, except precision and scale,
 * which share one nested panel. It also registers a change listener that runs that property's
 * actions in registration order, then notifies an optional attribute listener. Actions added
 * through addAction are used both by those listeners and by initPropertiesActions, which fires
 * each registered non-null action once. A counter lets callers check whether any action run is
 * under way.
 */
package com.telsaria.ampjpb.ui.entity.attr;

import com.telsaria.ampintellij.ui.StudioMigLayout;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.entity.AttributePropertyChangedListener;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.JpaAttributeFormFieldFactory;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.components.JBLabel;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class JpaAttributeForm extends AttributeForm<EntityAttributeBean> {

    /**
     * A list rather than a map, so several actions can share one property id and keep their
     * registration order; each lookup scans the whole list.
     */
    private final List<Pair<String, PropertyAction>> orderedPropertyActions = new ArrayList<>();
    /**
     * Holds precision and scale side by side in cells 0 to 3 of one row; hide mode 3 makes hidden
     * components take no space.
     */
    private final JPanel precisionScaleBox;

    /**
     * Counts nested action runs, so a change fired from inside an action keeps isActionsInProgress
     * true until the outermost run ends.
     */
    private final AtomicInteger actionsInProgress = new AtomicInteger();

    private AttributePropertyChangedListener attributePropertyChangedListener;

    public JpaAttributeForm(JpaAttributeFormFieldFactory attributeFormFieldFactory) {
        super(attributeFormFieldFactory);
        this.precisionScaleBox = new JPanel(new StudioMigLayout(
                new LC().insets("0px").fill().hideMode(3),
                new AC().growPrio(200, 1, 3), new AC()));
    }

    public void addPropertyListener(String propertyId, PropertyChangeListener listener) {
        this.presentationModel.getModel(propertyId).addPropertyChangeListener(propertyId, listener);
    }

    @Override
    protected void attachField(String propertyId, JComponent field) {
        JLabel label = new JBLabel(getFieldName(propertyId));
        // The label copies the field's visibility at attach time.
        label.setVisible(field.isVisible());

        if ("precision".equals(propertyId)) {
            // Adds the shared box to the form once, whichever of precision or scale is attached
            // first.
            checkLayoutAdded(precisionScaleBox);
            this.precisionScaleBox.add(label, new CC().cell(0, 0));
            this.precisionScaleBox.add(field, new CC().cell(1, 0).growX());
        } else if ("scale".equals(propertyId)) {
            checkLayoutAdded(precisionScaleBox);
            this.precisionScaleBox.add(label, new CC().cell(2, 0));
            this.precisionScaleBox.add(field, new CC().cell(3, 0).growX());
        } else {
            add(label);

            CC constraint;
            // Checkboxes take default sizing, panels grow in both directions, and other fields
            // grow only horizontally.
            if (field instanceof JCheckBox) {
                constraint = null;
            } else if (field instanceof JPanel) {
                constraint = new CC().grow();
            } else {
                constraint = new CC().growX();
            }

            add(field, constraint);
        }

        formFields.put(propertyId, new Pair<>(label, field));

        presentationModel.getModel(propertyId).addPropertyChangeListener(propertyId, evt -> {
            Collection<PropertyAction> propActions = getAllAction(propertyId);
            String propId = evt.getPropertyName();

            // The decrement sits in finally, so an action that throws still brings the counter
            // back down.
            actionsInProgress.incrementAndGet();
            try {
                for (PropertyAction action : propActions) {
                    action.fire(propId);
                }
                if (attributePropertyChangedListener != null) {
                    attributePropertyChangedListener.onAttributePropertyChanged(propertyId);
                }
            } finally {
                actionsInProgress.decrementAndGet();
            }
        });
    }

    /**
     * Compares by identity with the form's direct children; skip() leaves the label cell empty so
     * the box starts in the field column.
     */
    private void checkLayoutAdded(JPanel layout) {
        boolean added = Arrays.stream(getComponents()).anyMatch(comp -> comp == layout);
        if (!added) {
            add(layout, new CC().skip().growX());
        }
    }

    @Override
    public void setVisibleField(String propertyId, boolean visible) {
        super.setVisibleField(propertyId, visible);

        // Either property toggles the whole shared box, so hiding scale also hides precision.
        if ("precision".equals(propertyId) || "scale".equals(propertyId)) {
            precisionScaleBox.setVisible(visible);
        }
    }

    @Override
    protected void removeAllFields() {
        super.removeAllFields();
        // The shared box is removed as well, so the next attach of precision or scale adds it
        // again.
        remove(precisionScaleBox);
    }

    public void addAction(String propertyId, PropertyAction action) {
        orderedPropertyActions.add(new Pair<>(propertyId, action));
    }

    private List<PropertyAction> getAllAction(Object propertyId) {
        List<PropertyAction> result = new ArrayList<>();
        for (Pair<String, PropertyAction> pairAction : orderedPropertyActions) {
            if (pairAction.first.equals(propertyId))
                result.add(pairAction.second);
        }

        return result;
    }

    /**
     * Fires each registered non-null action once, in registration order, passing its property id.
     */
    public void initPropertiesActions() {
        for (Pair<String, PropertyAction> pairAction : orderedPropertyActions) {
            if (pairAction.second != null) {
                PropertyAction action = pairAction.second;
                action.fire(pairAction.first);
            }
        }
    }

    @Override
    public String getFieldName(String propertyId) {
        // Looks up the label under the "AttributePropertiesPanel." key prefix plus the property
        // id.
        return EntityResourceBundle.title("AttributePropertiesPanel." + propertyId);
    }

    public boolean isActionsInProgress() {
        return actionsInProgress.get() != 0;
    }

    public void setAttributePropertyChangedListener(AttributePropertyChangedListener attributePropertyChangedListener) {
        this.attributePropertyChangedListener = attributePropertyChangedListener;
    }
}
