/*
 * Mutable model of a join column (name, referenced column name and nullability) with value
 * equality over all three fields. A shared NULL_ANNOTATION instance stands for an absent column.
 * copy returns it unchanged, and every setter refuses to change it by throwing
 * UnsupportedOperationException.
 */
package com.telsaria.ampjpb.util.annotation;

import java.util.Objects;

public class JoinColumn implements Annotation {
    public static JoinColumn NULL_ANNOTATION = new JoinColumn("NULL", "NULL");

    private String name;
    private String referencedColumnName;
    private boolean isNullable = true;

    public JoinColumn() {

    }

    public JoinColumn(String name, String referencedColumnName) {
        this.name = name;
        this.referencedColumnName = referencedColumnName;
    }

    /**
     * A copy carries the name and referenced column name; the sentinel is returned as is, so
     * identity checks against NULL_ANNOTATION still hold.
     */
    public JoinColumn copy() {
        if (this == NULL_ANNOTATION) {
            return this;
        }
        return new JoinColumn(name, referencedColumnName);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The edit check runs only when the value really changes, so assigning the current value
        // is allowed even on NULL_ANNOTATION.
        if (!Objects.equals(this.name, name)) {
            checkAvailableEditing();
            this.name = name;
        }
    }

    public String getReferencedColumnName() {
        return referencedColumnName;
    }

    public void setReferencedColumnName(String referencedColumnName) {
        if (!Objects.equals(this.referencedColumnName, referencedColumnName)) {
            checkAvailableEditing();
            this.referencedColumnName = referencedColumnName;
        }
    }

    public boolean isNullable() {
        return isNullable;
    }

    public void setNullable(boolean nullable) {
        if (isNullable != nullable) {
            checkAvailableEditing();
            isNullable = nullable;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JoinColumn that = (JoinColumn) o;
        return isNullable == that.isNullable && Objects.equals(name, that.name) && Objects.equals(referencedColumnName, that.referencedColumnName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, referencedColumnName, isNullable);
    }

    @Override
    public String toString() {
        // For example, name "A_ID" and referenced "ID" give JoinColumn[A_ID, ID]; nullability is
        // not shown.
        return String.format("%s[%s, %s]", getClassName(), name, referencedColumnName);
    }

    @Override
    public String getClassName() {
        return "JoinColumn";
    }

    private void checkAvailableEditing() {
        if (this == NULL_ANNOTATION) {
            throw new UnsupportedOperationException("Unavailable edit JoinColumn#NULL_ANNOTATION");
        }
    }
}
