/*
 * Copies each property change into the join-table name of one attribute model fixed at
 * construction. The event's new value is cast to String; if the attribute holds only the
 * NULL_ANNOTATION placeholder, a new JoinTable is created, and otherwise the existing one is
 * renamed in place.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory;

import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.util.annotation.JoinTable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class JoinTableChangeListener implements PropertyChangeListener {

    private final EntityAttributeModel attributePrev;

    public JoinTableChangeListener(EntityAttributeModel attributePrev) {
        this.attributePrev = attributePrev;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        setJoinTableName(attributePrev, (String) event.getNewValue());
    }

    private void setJoinTableName(EntityAttributeModel attribute, String name) {
        JoinTable currJoinTable = attribute.getJoinTable();
        // The placeholder is matched by identity and replaced instead of renamed, so the shared
        // constant itself is never given a name.
        if ((currJoinTable == JoinTable.NULL_ANNOTATION)) {
            attribute.setJoinTable(new JoinTable(name));
        } else {
            currJoinTable.setName(name);
        }
    }
}
