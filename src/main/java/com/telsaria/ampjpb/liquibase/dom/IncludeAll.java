/*
 * The IDE's DOM framework implements this interface at runtime and binds the getter to the tag's
 * path attribute.
 */
package com.telsaria.ampjpb.liquibase.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import java.util.List;
import org.jetbrains.annotations.NotNull;

/**
 * DOM of the include of a folder of change logs (tag "includeAll"), in the plug-in's own changelog
 * model; JpabIncludeAllWrapper adapts the host's element to it.
 */
public interface IncludeAll extends DomElement {

    /**
     * The value is typed as change logs, and getStringValue still returns the raw path text.
     */
    @Attribute("path")
    @NotNull GenericAttributeValue<List<DatabaseChangeLog>> getIncludedChangeLogs();
}
