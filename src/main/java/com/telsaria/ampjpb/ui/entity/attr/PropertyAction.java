/*
 * Callback run with a property id; implementations read that property from a form and react.
 */
package com.telsaria.ampjpb.ui.entity.attr;

public interface PropertyAction {

    void fire(String propertyId);
}
