// Stand-in for the IntelliJ Platform's XmlAttributeDescriptorImpl: an attribute declared by an XML schema, with its type.
package com.intellij.xml.impl.schema;

import com.intellij.xml.XmlAttributeDescriptor;
import org.jetbrains.annotations.Nullable;

public class XmlAttributeDescriptorImpl implements XmlAttributeDescriptor {
    private final String name;
    private final String type;
    private final boolean required;
    private final String defaultValue;
    private final String[] enumeratedValues;

    public XmlAttributeDescriptorImpl(String name, @Nullable String type, boolean required, @Nullable String defaultValue,
                                      String @Nullable [] enumeratedValues) {
        this.name = name;
        this.type = type;
        this.required = required;
        this.defaultValue = defaultValue;
        this.enumeratedValues = enumeratedValues;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The schema type's name as the schema writes it, e.g. "xsd:string". */
    public @Nullable String getType() {
        return type;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean isEnumerated() {
        return enumeratedValues != null;
    }

    @Override
    public String @Nullable [] getEnumeratedValues() {
        return enumeratedValues;
    }

    @Override
    public @Nullable String getDefaultValue() {
        return defaultValue;
    }
}
