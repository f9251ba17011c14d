// Stand-in for the IntelliJ Platform's Liquibase CreateSequence: DOM of a createSequence change (tag "createSequence").
package com.intellij.liquibase.common.dom;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;

public interface CreateSequence extends DomElement {
    @Attribute("sequenceName")
    @NotNull GenericAttributeValue<String> getSequenceName();

    @Attribute("startValue")
    @NotNull GenericAttributeValue<String> getStartValue();

    @Attribute("incrementBy")
    @NotNull GenericAttributeValue<String> getIncrementBy();
}
