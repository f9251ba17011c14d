/*
 * Callback through which a finished attribute is handed to the entity being edited.
 */
package com.telsaria.ampjpb.ui.entity.attr;

import com.telsaria.ampjpb.model.EntityAttribute;

public interface AddAttributeToEditedEntityHandler {
    void addAttribute(EntityAttribute attribute);
}
