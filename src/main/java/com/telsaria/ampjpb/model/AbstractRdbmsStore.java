/*
 * Holds a data store's display name and optional connection settings. getDescription and toString
 * show the name followed by a shortened URL. equals and hashCode use both fields, so two stores
 * match only when their names and DbProperties are equal and their runtime classes are the same.
 * Subclasses supply getId and may override isValid.
 */
package com.telsaria.ampjpb.model;

import com.google.common.base.Splitter;
import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRdbmsStore implements DataStore {

    /**
     * Splits comma-separated text, trims each piece and drops empty pieces, so "a, ,b" yields "a"
     * and "b".
     */
    public final static Splitter NAMES_SPLITTER = Splitter.on(",")
            .omitEmptyStrings()
            .trimResults();

    protected String name;
    protected DbProperties dbProperties;

    public AbstractRdbmsStore(@Nullable String name) {
        this.name = StringUtil.notNullize(name);
    }

    /**
     * The project name becomes both the store name and the database name passed to
     * DbProperties.create.
     */
    public AbstractRdbmsStore(@NotNull Project project, @NotNull DbType dbType) {
        this(project.getName());
        this.dbProperties = DbProperties.create(dbType, project.getName());
    }

    public String getDescription() {
        return name + getLocationString();
    }

    @NotNull
    public String getLocationString() {
        String url = dbProperties != null ? dbProperties.getUrl() : null;
        // A null DbProperties or a null URL gives an empty string. Longer URLs are cut to their
        // first 50 characters plus "...", so a 60-character URL shows as " (" + 50 chars + "...)".
        return url != null ? " (" + (url.length() <= 50 ? url : url.substring(0, 50) + "...") + ")" : "";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public DbProperties getDbProperties() {
        return dbProperties;
    }

    public void setDbProperties(DbProperties dbProperties) {
        this.dbProperties = dbProperties;
    }

    public abstract String getId();

    @Override
    public DataStore clone() {
        try {
            // Object.clone makes a shallow copy because DataStore extends Cloneable, so the copy
            // shares the same DbProperties instance and the catch is not reached for this class.
            return (DataStore) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means instances of two different subclasses are never equal, even
        // when their names and properties match.
        if (o == null || getClass() != o.getClass()) return false;
        AbstractRdbmsStore dataStore = (AbstractRdbmsStore) o;
        return Objects.equals(name, dataStore.getName())
                && Objects.equals(dbProperties, dataStore.getDbProperties());
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, dbProperties);
    }

    @Override
    public String toString() {
        return getDescription();
    }

    public boolean isValid() {
        return true;
    }
}
