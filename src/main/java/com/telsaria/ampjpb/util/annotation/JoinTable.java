/*
 * Mutable model of a join table: a name, join columns, inverse join columns, and unique
 * constraints given as indexes. The three lists are final and owned by the instance; setters
 * replace their contents rather than the lists, and getters hand out the live lists.
 * NULL_ANNOTATION marks an absent table: copy returns it, isEmpty reports it, and any setter that
 * would change it throws.
 */
package com.telsaria.ampjpb.util.annotation;

import com.telsaria.ampjpb.model.Index;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class JoinTable implements Annotation {
    public static final JoinTable NULL_ANNOTATION = new JoinTable("NULL");

    private String name;
    private final List<JoinColumn> joinColumns = new ArrayList<>();
    private final List<JoinColumn> inverseJoinColumns = new ArrayList<>();
    private final List<Index> uniqueConstraints = new ArrayList<>();

    /**
     * A new editable table starts with one blank column on each side, so getFirstJoinColumn and
     * getFirstInverseJoinColumn return editable columns rather than the sentinel.
     */
    public JoinTable() {
        joinColumns.add(new JoinColumn());
        inverseJoinColumns.add(new JoinColumn());
    }

    /**
     * Leaves both column lists empty; NULL_ANNOTATION is built this way.
     */
    public JoinTable(String name) {
        this.name = name;
    }

    public JoinTable(String name, List<JoinColumn> joinColumns, List<JoinColumn> inverseJoinColumns) {
        this.name = name;
        setJoinColumns(joinColumns);
        setInverseJoinColumns(inverseJoinColumns);
    }

    /**
     * Each column is copied with JoinColumn.copy, so the copy's columns can be edited without
     * touching this table; unique constraints are not passed on.
     */
    public JoinTable copy() {
        if (this == NULL_ANNOTATION) {
            return this;
        }
        return new JoinTable(name, copyJoinColumns(joinColumns), copyJoinColumns(inverseJoinColumns));
    }

    private List<JoinColumn> copyJoinColumns(List<JoinColumn> joinColumns) {
        List<JoinColumn> result = new ArrayList<>();
        for (JoinColumn joinColumn : joinColumns) {
            result.add(joinColumn.copy());
        }
        return result;
    }

    /**
     * True for the sentinel or for a null, empty or whitespace-only name such as "  ".
     */
    public boolean isEmpty() {
        return this == NULL_ANNOTATION || StringUtils.isBlank(getName());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (!Objects.equals(this.name, name)) {
            checkAvailableEditing();
            this.name = name;
        }
    }

    /**
     * Maps each column name to its referenced column name in list order; if two columns share a
     * name, the later referenced name wins while the key keeps its first position.
     */
    public static Map<String, String> getMapJoinColumns(List<JoinColumn> joinColumns) {
        Map<String, String> result = new LinkedHashMap<>();
        for (JoinColumn joinColumn : joinColumns) {
            result.put(joinColumn.getName(), joinColumn.getReferencedColumnName());
        }
        return result;
    }

    public Map<String, String> getMapJoinColumns() {
        return getMapJoinColumns(joinColumns);
    }

    public Map<String, String> getMapInverseJoinColumns() {
        return getMapJoinColumns(inverseJoinColumns);
    }

    public List<JoinColumn> getJoinColumns() {
        return joinColumns;
    }

    /**
     * Copies the elements into the owned list, so later changes to the argument list do not reach
     * this table; the edit check runs only when the contents differ.
     */
    public void setJoinColumns(List<JoinColumn> joinColumns) {
        if (!Objects.equals(this.joinColumns, joinColumns)) {
            checkAvailableEditing();
            this.joinColumns.clear();
            this.joinColumns.addAll(joinColumns);
        }
    }

    /**
     * Never null: an empty list yields JoinColumn.NULL_ANNOTATION, whose setters throw.
     */
    @NotNull
    public JoinColumn getFirstJoinColumn() {
        if (joinColumns.isEmpty()) {
            return JoinColumn.NULL_ANNOTATION;
        }
        return joinColumns.get(0);
    }

    @NotNull
    public JoinColumn getFirstInverseJoinColumn() {
        if (inverseJoinColumns.isEmpty()) {
            return JoinColumn.NULL_ANNOTATION;
        }
        return inverseJoinColumns.get(0);
    }

    public List<Index> getUniqueConstraints() {
        return uniqueConstraints;
    }

    public void setUniqueConstraints(List<Index> uniqueConstraints) {
        if (!Objects.equals(this.uniqueConstraints, uniqueConstraints)) {
            checkAvailableEditing();
            this.uniqueConstraints.clear();
            this.uniqueConstraints.addAll(uniqueConstraints);
        }
    }

    public List<JoinColumn> getInverseJoinColumns() {
        return inverseJoinColumns;
    }

    public void setInverseJoinColumns(List<JoinColumn> inverseJoinColumns) {
        if (!Objects.equals(this.inverseJoinColumns, inverseJoinColumns)) {
            checkAvailableEditing();
            this.inverseJoinColumns.clear();
            this.inverseJoinColumns.addAll(inverseJoinColumns);
        }
    }

    /**
     * Equality and hash cover the name and both column lists, but not the unique constraints.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JoinTable joinTable = (JoinTable) o;
        return Objects.equals(inverseJoinColumns, joinTable.inverseJoinColumns) && Objects.equals(joinColumns, joinTable.joinColumns) && Objects.equals(name, joinTable.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, joinColumns, inverseJoinColumns);
    }

    @Override
    public String toString() {
        return getClassName();
    }

    @Override
    public String getClassName() {
        return "JoinTable";
    }

    private void checkAvailableEditing() {
        if (this == NULL_ANNOTATION) {
            throw new UnsupportedOperationException("Unavailable edit JoinTable#NULL_ANNOTATION");
        }
    }
}
