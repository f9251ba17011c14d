/*
 * Propagates a column rename from the form into the entity's index. It then records the new name
 * on the previous attribute model, which becomes the baseline for the next change.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.intellij.openapi.util.text.StringUtil;

public class ColumnChangeAction implements PropertyAction {

    private final JpaAttributeForm props;
    private final EntityAttributeModel attributePrev;
    private final EntityModel entity;

    public ColumnChangeAction(JpaAttributeForm props, EntityAttributeModel attributePrev, EntityModel entity) {
        this.props = props;
        this.attributePrev = attributePrev;
        this.entity = entity;
    }


    @Override
    public void fire(String propertyId) {
        String column = (String) props.getPropertyValue(propertyId);
        String prevColumn = attributePrev.getColumn();
        // A blank previous column has nothing to rename, and an unchanged name is skipped. For
        // example, changing name to full_name moves the index entry from name to full_name.
        if (!StringUtil.isEmptyOrSpaces(prevColumn) && !prevColumn.equals(column)) {
            EntityDesignHelper.updateColumnInIndex(prevColumn, column, entity);
        }
        attributePrev.setColumn(column);
    }
}
