/*
 * Holds an entity, one of its attributes and whether the link is one-to-many, all in final fields
 * set once by the constructor and only read afterwards.
 */
package com.telsaria.ampjpb.model;

public class JoinTableAttribute {
    private final Entity entity;
    private final EntityAttribute attribute;
    private final boolean isOneToMany;

    public JoinTableAttribute(Entity entity, EntityAttribute attribute, boolean isOneToMany) {
        this.entity = entity;
        this.attribute = attribute;
        this.isOneToMany = isOneToMany;
    }

    public Entity getEntity() {
        return entity;
    }

    public EntityAttribute getAttribute() {
        return attribute;
    }

    public boolean isOneToMany() {
        return isOneToMany;
    }
}
