/*
 * Groups entity values under a key taken from a prefix of the entity name or from its package.
 * sortItems puts the "other" group last and non-BaseEntity entities before BaseEntity ones, then
 * orders by group key and class name; updateList applies it before grouping, and setItems also
 * sorts the incoming list. getCellText shows the class name and adds the entity name for the
 * closed combo display.
 */
package com.telsaria.ampjpb.ui.entity;

import com.google.common.collect.ComparisonChain;
import com.telsaria.ampjpb.model.BaseEntity;
import com.telsaria.ampjpb.model.Entity;

import java.util.List;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class SGroupEntityCombo<T extends Entity> extends SGroupCombo<T> {
    /**
     * Key for entities that yield neither a name prefix nor a package segment; sortItems compares
     * keys to it with equals.
     */
    public static String GROUP_OTHER = "other";

    public SGroupEntityCombo() {
        super(SGroupEntityCombo::getGroup);
    }

    @Override
    public void setItems(@NotNull List<T> items) {
        super.setItems(sortItems(items));
    }

    /**
     * compareFalseFirst puts false first, so a "sales" entity precedes an "other" one, and
     * otherwise a non-BaseEntity precedes a BaseEntity whatever their group keys.
     */
    @Override
    protected List<T> sortItems(List<T> items) {
        return StreamEx.of(items)
                .sorted((e1, e2) ->
                        ComparisonChain.start()
                                .compareFalseFirst(getGroup(e1).equals(GROUP_OTHER), getGroup(e2).equals(GROUP_OTHER))
                                .compareFalseFirst(e1 instanceof BaseEntity, e2 instanceof BaseEntity)
                                .compare(getGroup(e1), getGroup(e2))
                                .compare(e1.getClassName(), e2.getClassName())
                                .result())
                .toList();
    }

    /**
     * "sales$Order" has '$' at 5 and no '_', giving "sales"; "ab_cd$ef" takes the earlier
     * separator at 2, giving "ab". A separator at index 0 or in the last position is ignored, as
     * in "_x" or "abc_".
     */
    public static<T extends Entity> String getGroup(T entity) {
        String name = entity.getName();
        if (name != null) {
            int dIndex = name.indexOf('$');
            int uIndex = name.indexOf('_');
            int separatorIndex;
            if (dIndex > 0 && uIndex > 0) {
                separatorIndex = Math.min(dIndex, uIndex);
            } else if (uIndex > 0) {
                separatorIndex = uIndex;
            } else {
                separatorIndex = dIndex;
            }
            if (separatorIndex > 0 && separatorIndex != name.length() - 1) {
                return name.substring(0, separatorIndex);
            }
        }

        String packageName = entity.getPackageName();
        // Takes the segment before the last dot, so "com.acme.sales.entity" gives "sales" and
        // "x.entity" gives "x"; a package with no dot fails the index check and falls through to
        // GROUP_OTHER.
        if (packageName != null && StringUtils.endsWith(packageName, "entity")) {
            int endDotIndex = packageName.lastIndexOf('.');
            int startDotIndex = packageName.lastIndexOf('.', endDotIndex - 1);
            if (endDotIndex > startDotIndex) {
                return StringUtils.substring(packageName, startDotIndex + 1, endDotIndex);
            }
        }
        return GROUP_OTHER;
    }

    @Override
    protected String getCellText(T value, int index) {
        if (value != null) {
            String text = value.getClassName();
            // Class name "Order" with name "sales$Order" shows "Order [sales$Order]" in the closed
            // combo and just "Order" in the popup list.
            if (index == -1 && value.getName() != null) {
                text += " [" + value.getName() + "]";
            }
            return text;
        }
        return "";
    }
}
