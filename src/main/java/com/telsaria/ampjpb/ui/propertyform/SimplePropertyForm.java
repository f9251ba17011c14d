/*
 * Lays out a property form in two columns, a caption label and then a field that grows to fill the
 * width, wrapping after every pair. Captions come from a caller-supplied map of property id to
 * caption. A property with no entry falls back to the caption from the superclass. hideMode(3)
 * means hidden labels and fields take up no space.
 */
package com.telsaria.ampjpb.ui.propertyform;

import com.telsaria.ampintellij.ui.StudioMigLayout;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.components.JBLabel;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class SimplePropertyForm<T> extends AbstractPropertyForm<T> {

    /**
     * Starts out empty, so getFieldName falls back to the superclass caption until captions are
     * set.
     */
    private Map<String, String> propertyIdToCaptionMap = new HashMap<>();

    public SimplePropertyForm(FormFieldFactory<T> formFieldFactory) {
        super(new StudioMigLayout(new LC().insets("0px").fillX().hideMode(3).wrapAfter(2),
                        new AC().growPrio(200, 1), new AC()),
                formFieldFactory);
    }

    /**
     * The map is stored first, and then its key set is the property set passed to
     * setBeanDataSource. One map thus decides both which properties are given and how they are
     * captioned.
     */
    public void setBeanDataSourceAndCaptions(T bean, Map<String, String> propertyIdToCaptionMap) {
        this.propertyIdToCaptionMap = propertyIdToCaptionMap;
        setBeanDataSource(bean, propertyIdToCaptionMap.keySet());
    }

    @Override
    protected void attachField(String propertyId, JComponent field) {
        final JBLabel label = new JBLabel(getFieldName(propertyId));
        // The label copies the field's visibility at attach time, so a field created hidden, such
        // as a combo box with initiallyVisible false, does not leave a lone caption.
        label.setVisible(field.isVisible());

        add(label);
        add(field, new CC().growX());
        // The label and the field are kept together as one pair under the property id in the
        // inherited formFields map.
        formFields.put(propertyId, new Pair<>(label, field));
    }

    @Override
    protected String getFieldName(String propertyId) {
        String fieldCaption = propertyIdToCaptionMap.get(propertyId);
        return fieldCaption == null ? super.getFieldName(propertyId) : fieldCaption;
    }
}
