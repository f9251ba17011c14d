// Stand-in for the IntelliJ Platform's Liquibase DropSequence: DOM of a dropSequence change (tag "dropSequence").
package com.intellij.liquibase.common.dom.drop;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface DropSequence extends DomElement {
    @Attribute("sequenceName")
    @NotNull GenericAttributeValue<String> getSequenceName();
}
