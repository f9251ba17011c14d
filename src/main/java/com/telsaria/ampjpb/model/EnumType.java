/*
 * Describes an enum attribute type by its constants, each pairing a name with the value it stores.
 * getValue finds a constant by scanning getValues, while equals, hashCode and toString all rest on
 * getFqn alone, so two instances naming the same enum act as one. Value is a plain mutable holder
 * filled by its constructor or setters.
 */
package com.telsaria.ampjpb.model;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * An enum used as an attribute type, with its constants and the value each one stores.
 */
public abstract class EnumType implements Datatype {

    public abstract List<Value> getValues();

    /** The constant of that name; null when there is none. */
    public @Nullable Value getValue(String name) {
        // Linear scan in list order; the first constant whose name equals the argument wins, and a
        // null argument matches a constant whose name is null.
        for (Value value : getValues()) {
            if (Objects.equals(name, value.getName())) {
                return value;
            }
        }
        return null;
    }

    /** False once the enum's class is gone. */
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EnumType)) return false;
        // Constant lists are ignored: any two EnumType subclasses with the same fqn are equal, and
        // hashCode below uses the same key so both agree.
        return Objects.equals(getFqn(), ((EnumType) o).getFqn());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getFqn());
    }

    @Override
    public String toString() {
        return getFqn();
    }

    /** One constant of the enum: its name and the value it stores. */
    public static class Value {
        private String name;
        private String value;

        /**
         * Leaves name and value null until the setters fill them, so toString returns null
         * meanwhile.
         */
        public Value() {
        }

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
