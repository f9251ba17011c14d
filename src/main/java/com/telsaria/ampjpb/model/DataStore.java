/*
 * Minimal named contract for stores, marked Cloneable so implementations can use Object.clone.
 */
package com.telsaria.ampjpb.model;

public interface DataStore extends Cloneable {

    String getName();

    void setName(String name);

}
