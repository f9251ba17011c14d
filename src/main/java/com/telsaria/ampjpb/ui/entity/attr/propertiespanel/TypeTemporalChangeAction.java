/*
 * Keeps the temporalType property in step with the selected attribute type. Date and Calendar set
 * it to DATE and show it, while any other type, including null, clears and hides it. Selecting
 * Date or Calendar again resets an earlier temporal choice to DATE.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel;

import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;

public class TypeTemporalChangeAction implements PropertyAction {
    private JpaAttributeForm props;

    public TypeTemporalChangeAction(JpaAttributeForm props) {
        this.props = props;
    }

    @Override
    public void fire(String propertyId) {
        Datatype selectedType = (Datatype) props.getPropertyValue(propertyId);
        if (Datatypes.BasicDatatype.Date.equals(selectedType) || Datatypes.BasicDatatype.Calendar.equals(selectedType)) {
            props.setPropertyValue("temporalType", EntityAttribute.TemporalType.DATE);
            props.setVisibleField("temporalType", true);
        } else {
            props.setPropertyValue("temporalType", null);
            props.setVisibleField("temporalType", false);
        }

    }
}
