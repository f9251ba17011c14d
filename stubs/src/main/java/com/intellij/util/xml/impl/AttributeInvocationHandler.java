// Stand-in for the IntelliJ Platform's DOM attribute proxies: a GenericAttributeValue over one attribute of a tag.
package com.intellij.util.xml.impl;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

final class AttributeInvocationHandler extends DomInvocationHandler {
    private final Converter<Object> converter;

    AttributeInvocationHandler(DomManagerImpl manager, DomElement parent, Type type, String xmlName) {
        super(manager, parent, type, xmlName);
        converter = new ValueConverter(rawClass(typeArgument(type)));
    }

    static DomElement create(DomManagerImpl manager, DomElement parent, Type type, String name) {
        return new AttributeInvocationHandler(manager, parent, type, name).createProxy(rawClass(type));
    }

    @Override
    @Nullable XmlElement xmlElement() {
        return attribute();
    }

    private @Nullable XmlAttribute attribute() {
        XmlTag tag = parent.getXmlTag();
        return tag == null ? null : tag.getAttribute(xmlName);
    }

    @Override
    @Nullable XmlTag xmlTag() {
        return parent.getXmlTag();
    }

    @Override
    XmlTag ensureTagExists() {
        return parent.ensureTagExists();
    }

    @Override
    void undefine() {
        XmlTag tag = parent.getXmlTag();
        if (tag != null) tag.setAttribute(xmlName, null);
    }

    private @Nullable String stringValue() {
        XmlTag tag = parent.getXmlTag();
        return tag == null ? null : tag.getAttributeValue(xmlName);
    }

    private void setStringValue(@Nullable String value) {
        if (value == null) {
            undefine();
        } else {
            ensureTagExists().setAttribute(xmlName, value);
        }
    }

    private ConvertContext context() {
        DomElement self = proxy;
        return new ConvertContext() {
            @Override
            public @NotNull DomElement getInvocationElement() {
                return self;
            }
        };
    }

    @Override
    @Nullable Object invokeModelMethod(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == GenericAttributeValue.class || method.getDeclaringClass() == com.intellij.util.xml.GenericValue.class) {
            switch (method.getName()) {
                case "getValue": return converter.fromString(stringValue(), context());
                case "getStringValue":
                case "getRawText":
                    return stringValue();
                case "setStringValue":
                    setStringValue((String) args[0]);
                    return null;
                case "setValue":
                    setStringValue(args[0] == null ? null : converter.toString(args[0], context()));
                    return null;
                case "getConverter": return converter;
                case "getXmlAttribute": return attribute();
                case "getXmlAttributeValue": {
                    XmlAttribute attribute = attribute();
                    return attribute == null ? null : attribute.getValueElement();
                }
                default:
                    break;
            }
        }
        if (hasBody(method)) return invokeDefault(proxy, method, args);
        throw new UnsupportedOperationException(method.toString());
    }

    /** The conversions the attribute's value type asks for: text, booleans, numbers, enum constants. */
    static final class ValueConverter extends Converter<Object> {
        private final Class<?> valueClass;

        ValueConverter(Class<?> valueClass) {
            this.valueClass = valueClass;
        }

        @Override
        public @Nullable Object fromString(@Nullable String s, @NotNull ConvertContext context) {
            if (s == null) return null;
            String text = s.trim();
            try {
                if (valueClass == String.class || valueClass == Object.class) return s;
                if (valueClass == Boolean.class) return "true".equals(text) ? Boolean.TRUE : "false".equals(text) ? Boolean.FALSE : null;
                if (valueClass == Integer.class) return Integer.valueOf(text);
                if (valueClass == Long.class) return Long.valueOf(text);
                if (valueClass == Double.class) return Double.valueOf(text);
                if (valueClass.isEnum()) {
                    for (Object constant : valueClass.getEnumConstants()) {
                        if (((Enum<?>) constant).name().equalsIgnoreCase(text)) return constant;
                    }
                }
            } catch (NumberFormatException e) {
                return null;
            }
            return null;
        }

        @Override
        public @Nullable String toString(@Nullable Object value, @NotNull ConvertContext context) {
            if (value == null) return null;
            return value instanceof Enum<?> e ? e.name() : value.toString();
        }
    }
}
