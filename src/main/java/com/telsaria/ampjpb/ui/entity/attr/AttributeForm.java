/*
 * Abstract base for attribute property forms that lays out fields from the given factory in a
 * two-column MigLayout grid. The grid has no insets, hidden fields take no space, and the second
 * column gets grow priority 200.
 */
package com.telsaria.ampjpb.ui.entity.attr;

import com.telsaria.ampintellij.ui.StudioMigLayout;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.AttributeFormFieldFactory;
import com.telsaria.ampjpb.ui.propertyform.AbstractPropertyForm;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

public abstract class AttributeForm<T extends EntityAttributeBean> extends AbstractPropertyForm<T> {
    public AttributeForm(AttributeFormFieldFactory<T> attributeFormFieldFactory) {
        super(new StudioMigLayout(new LC().insets("0px").fill().hideMode(3).wrapAfter(2),
                new AC().growPrio(200, 1), new AC()), attributeFormFieldFactory);
    }
}
