/*
 * Holds the saved fields of one user-defined database connection, written as a data-source tag
 * with one XML attribute per field. It is filled either from a store through copyFrom, or by the
 * serializer through the no-argument constructor and the setters.
 */
package com.telsaria.ampjpb.config;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.telsaria.ampjpb.model.AbstractRdbmsStore;
import com.telsaria.ampjpb.model.CustomDataStore;
import com.telsaria.ampjpb.model.dbprop.DbProperties;

import java.io.Serializable;

/**
 * A DB connection the user created, as stored in the project settings. The credentials are not
 * stored here but in the password safe, under the id.
 */
@Tag("data-source")
public class DataSourceInfo implements Serializable {

    /**
     * Each attribute name is what is read back on load. A renamed attribute would no longer pick
     * up values already saved under the old name.
     */
    @Attribute("id")
    private String id;
    @Attribute("name")
    private String name;
    @Attribute("url")
    private String url;
    @Attribute("driver-class")
    private String driverClass;
    @Attribute("custom-schema-name")
    private String customSchemaName;
    @Attribute("idea-db-name")
    private String ideaDbName;

    /**
     * Needed by the XML serializer, which creates an empty instance and then fills it through the
     * setters.
     */
    public DataSourceInfo() {
    }

    /**
     * Fills every field from the store at once, in the same way as copyFrom.
     */
    public DataSourceInfo(AbstractRdbmsStore dataStore) {
        copyFrom(dataStore);
    }

    /** Takes the id, name, URL and driver of the store (and its schema names when it is a custom store). */
    public void copyFrom(AbstractRdbmsStore dataStore) {
        id = dataStore.getId();
        name = dataStore.getName();
        // A store without DB properties leaves url and driverClass null rather than failing.
        DbProperties dbProperties = dataStore.getDbProperties();
        url = dbProperties != null ? dbProperties.getUrl() : null;
        driverClass = dbProperties != null ? dbProperties.getDriver() : null;
        // For any other kind of store, the two schema fields keep their previous values. So an
        // instance that once held a custom store keeps its schema names after copying a different
        // store.
        if (dataStore instanceof CustomDataStore custom) {
            customSchemaName = custom.getCustomSchemaName();
            ideaDbName = custom.getIdeaDbName();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public String getCustomSchemaName() {
        return customSchemaName;
    }

    public void setCustomSchemaName(String customSchemaName) {
        this.customSchemaName = customSchemaName;
    }

    public String getIdeaDbName() {
        return ideaDbName;
    }

    public void setIdeaDbName(String ideaDbName) {
        this.ideaDbName = ideaDbName;
    }
}
