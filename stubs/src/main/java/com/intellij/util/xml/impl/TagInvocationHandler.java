// Stand-in for the IntelliJ Platform's DOM tag proxies: getters and add methods of a DOM interface over one XML tag.
package com.intellij.util.xml.impl;

import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.reflect.DomAttributeChildDescription;
import com.intellij.util.xml.GenericValue;
import com.intellij.util.xml.SubTagsList;
import com.intellij.util.xml.reflect.AbstractDomChildrenDescription;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

final class TagInvocationHandler extends DomInvocationHandler {
    private XmlTag tag;

    TagInvocationHandler(DomManagerImpl manager, @Nullable DomElement parent, Type type, String xmlName, @Nullable XmlTag tag) {
        super(manager, parent, type, xmlName);
        this.tag = tag;
    }

    static DomElement create(DomManagerImpl manager, @Nullable DomElement parent, Type type, String xmlName, @Nullable XmlTag tag) {
        return new TagInvocationHandler(manager, parent, type, xmlName, tag).createProxy(rawClass(type));
    }

    @Override
    @Nullable XmlElement xmlElement() {
        return tag;
    }

    @Override
    @Nullable XmlTag xmlTag() {
        return tag;
    }

    @Override
    XmlTag ensureTagExists() {
        if (tag == null && parent != null) {
            XmlTag parentTag = parent.ensureTagExists();
            tag = parentTag.addSubTag(parentTag.createChildTag(xmlName, parentTag.getNamespace(), null, false), false);
        }
        return tag;
    }

    @Override
    void undefine() {
        if (tag != null) {
            tag.delete();
            tag = null;
        }
    }

    /**
     * Only children bound by getters that return a List are resolved here, so the tag of a single
     * fixed child or of an attribute-only binding gives null; the platform's getDomElement also
     * returns fixed children.
     */
    @Override
    @Nullable DomElement findChild(XmlTag child) {
        for (Method method : rawClass(type).getMethods()) {
            List<String> names = subTagNames(method);
            if (names != null && names.contains(child.getLocalName()) && List.class.isAssignableFrom(method.getReturnType())) {
                return TagInvocationHandler.create(manager, proxy, typeArgument(method.getGenericReturnType()), child.getLocalName(), child);
            }
        }
        return null;
    }

    @Override
    List<? extends AbstractDomChildrenDescription> childrenDescriptions() {
        List<AbstractDomChildrenDescription> result = new ArrayList<>();
        for (Method method : rawClass(type).getMethods()) {
            if (method.getParameterCount() != 0) continue;
            String attribute = attributeName(method);
            List<String> names = subTagNames(method);
            if (attribute != null) {
                result.add(new DomAttributeChildDescription<Object>() {
                    @Override
                    public @NotNull String getXmlElementName() {
                        return attribute;
                    }

                    @Override
                    public @NotNull List<? extends DomElement> getValues(@NotNull DomElement parent) {
                        return List.of(getDomAttributeValue(parent));
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public @NotNull GenericAttributeValue<Object> getDomAttributeValue(@NotNull DomElement parent) {
                        return (GenericAttributeValue<Object>) invokeQuietly(parent, method);
                    }
                });
            } else if (names != null && names.size() == 1 && List.class.isAssignableFrom(method.getReturnType())) {
                result.add(description(names.get(0), parent -> castList(invokeQuietly(parent, method))));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static List<? extends DomElement> castList(Object value) {
        return value == null ? List.of() : (List<? extends DomElement>) value;
    }

    private static Object invokeQuietly(DomElement target, Method method) {
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Values {
        List<? extends DomElement> of(DomElement parent);
    }

    private static AbstractDomChildrenDescription description(String name, Values values) {
        return new AbstractDomChildrenDescription() {
            @Override
            public @NotNull String getXmlElementName() {
                return name;
            }

            @Override
            public @NotNull List<? extends DomElement> getValues(@NotNull DomElement parent) {
                return values.of(parent);
            }
        };
    }

    /** The text of a GenericDomValue's tag, converted as its type argument asks. */
    private @Nullable Object invokeValueMethod(Method method, Object[] args) {
        Converter<Object> converter = new AttributeInvocationHandler.ValueConverter(
                rawClass(typeArgument(type)));
        DomElement self = this.proxy;
        ConvertContext context = new ConvertContext() {
            @Override
            public @NotNull DomElement getInvocationElement() {
                return self;
            }
        };
        switch (method.getName()) {
            case "getValue": return converter.fromString(tag == null ? null : tag.getValue().getTrimmedText(), context);
            case "getStringValue": return tag == null ? null : tag.getValue().getTrimmedText();
            case "getRawText": return tag == null ? null : tag.getValue().getText();
            case "getConverter": return converter;
            case "setStringValue":
            case "setValue": {
                String text = args[0] == null ? null : "setValue".equals(method.getName()) ? converter.toString(args[0], context) : (String) args[0];
                if (text == null) undefine();
                else ensureTagExists().getValue().setText(text);
                return null;
            }
            default: throw new UnsupportedOperationException(method.toString());
        }
    }

    @Override
    @Nullable Object invokeModelMethod(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == GenericDomValue.class || method.getDeclaringClass() == GenericValue.class) {
            return invokeValueMethod(method, args == null ? new Object[0] : args);
        }
        String attribute = attributeName(method);
        if (attribute != null && args.length == 0) {
            return AttributeInvocationHandler.create(manager, this.proxy, method.getGenericReturnType(), attribute);
        }
        List<String> names = subTagNames(method);
        if (names == null && hasBody(method)) return invokeDefault(proxy, method, args);
        if (names == null && args.length == 0 && method.getName().startsWith("get")) {
            if (List.class.isAssignableFrom(method.getReturnType())) names = List.of(propertyName(method));
            else if (DomElement.class.isAssignableFrom(method.getReturnType())) {
                String name = propertyName(method);
                XmlTag child = tag == null ? null : tag.findFirstSubTag(name);
                return TagInvocationHandler.create(manager, this.proxy, method.getGenericReturnType(), name, child);
            }
        }
        if (names == null) throw new UnsupportedOperationException("No XML binding for " + method);
        if (List.class.isAssignableFrom(method.getReturnType())) {
            Type elementType = typeArgument(method.getGenericReturnType());
            List<DomElement> children = new ArrayList<>();
            for (XmlTag child : subTags(names)) {
                children.add(TagInvocationHandler.create(manager, this.proxy, elementType, child.getLocalName(), child));
            }
            return children;
        }
        SubTagsList lists = method.getAnnotation(SubTagsList.class);
        String name = lists != null && !lists.tagName().isEmpty() ? lists.tagName() : names.get(0);
        int index = args.length > 0 && args[0] instanceof Integer i ? i : Integer.MAX_VALUE;
        return TagInvocationHandler.create(manager, this.proxy, method.getGenericReturnType(), name, addSubTag(name, names, index));
    }

    private List<XmlTag> subTags(List<String> names) {
        List<XmlTag> result = new ArrayList<>();
        if (tag == null) return result;
        for (XmlTag child : tag.getSubTags()) {
            if (names.contains(child.getLocalName())) result.add(child);
        }
        return result;
    }

    /** Adds a tag of the name as the index-th of the tags with the names given (last when the index is past them). */
    private XmlTag addSubTag(String name, List<String> names, int index) {
        XmlTag parentTag = ensureTagExists();
        XmlTag child = parentTag.createChildTag(name, parentTag.getNamespace(), null, false);
        List<XmlTag> existing = subTags(names);
        if (index < existing.size()) {
            return (XmlTag) parentTag.addBefore(child, existing.get(index));
        }
        if (!existing.isEmpty()) {
            return (XmlTag) parentTag.addAfter(child, existing.get(existing.size() - 1));
        }
        return parentTag.addSubTag(child, false);
    }
}
