/*
 * Serializable XML bean that pairs a persistence unit name with a database connection id. Both
 * values are written as attributes of a data-source-info element, and JpbDataSourceConfig keeps a
 * list of these beans.
 */
package com.telsaria.ampjpb.config;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;

import java.io.Serializable;

@Tag("data-source-info")
public class AdditionalDataSourceInfo implements Serializable {

    @Attribute("id")
    private String id;

    @Attribute("persistence-unit-name")
    private String persistenceUnitName;

    public String getId() {
        return id;
    }

    public String getPersistenceUnitName() {
        return persistenceUnitName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPersistenceUnitName(String persistenceUnitName) {
        this.persistenceUnitName = persistenceUnitName;
    }
}
