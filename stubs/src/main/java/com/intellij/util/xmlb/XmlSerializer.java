// Stand-in for the IntelliJ Platform's XmlSerializer: a bean's simple properties to and from a JDOM element. A
// property marked @Attribute is an attribute; another is an option tag with name and value.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public final class XmlSerializer {
    private XmlSerializer() {
    }

    public static @NotNull Element serialize(@NotNull Object bean) {
        Tag tag = bean.getClass().getAnnotation(Tag.class);
        Element element = new Element(tag != null && !tag.value().isEmpty() ? tag.value() : bean.getClass().getSimpleName());
        for (PropertyDescriptor property : properties(bean.getClass())) {
            Method getter = property.getReadMethod();
            if (getter.isAnnotationPresent(Transient.class)) continue;
            Object value = invoke(getter, bean);
            if (value == null) continue;
            Attribute attribute = getter.getAnnotation(Attribute.class);
            String text = value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value);
            if (attribute != null) {
                element.setAttribute(attribute.value().isEmpty() ? property.getName() : attribute.value(), text);
            } else {
                element.addContent(new Element("option").setAttribute("name", property.getName()).setAttribute("value", text));
            }
        }
        return element;
    }

    public static <T> @NotNull T deserialize(@NotNull Element element, @NotNull Class<T> type) {
        T bean;
        try {
            var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
        for (PropertyDescriptor property : properties(type)) {
            // The @Transient check is applied only when serializing, so on reading a transient
            // property is still set from a matching attribute or option tag; the platform
            // serializer skips transient properties both ways.
            Method getter = property.getReadMethod();
            Attribute attribute = getter.getAnnotation(Attribute.class);
            String text = null;
            if (attribute != null) {
                text = element.getAttributeValue(attribute.value().isEmpty() ? property.getName() : attribute.value());
            } else {
                for (Object child : element.getChildren("option")) {
                    Element option = (Element) child;
                    if (property.getName().equals(option.getAttributeValue("name"))) text = option.getAttributeValue("value");
                }
            }
            if (text != null) invoke(property.getWriteMethod(), bean, convert(text, property.getPropertyType()));
        }
        return bean;
    }

    /**
     * Only bean properties with both a getter and a setter and a simple type are kept, so
     * collections, maps, nested beans and public fields are never written or read; the platform
     * serializer binds those as well.
     */
    private static PropertyDescriptor[] properties(Class<?> type) {
        try {
            BeanInfo info = Introspector.getBeanInfo(type, Object.class);
            return java.util.Arrays.stream(info.getPropertyDescriptors())
                    .filter(p -> p.getReadMethod() != null && p.getWriteMethod() != null && isSimple(p.getPropertyType()))
                    .toArray(PropertyDescriptor[]::new);
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isSimple(Class<?> type) {
        return type.isPrimitive() || type.isEnum() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String text, Class<?> type) {
        if (type == String.class) return text;
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        return text;
    }

    private static Object invoke(Method method, Object target, Object... args) {
        try {
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot call " + method, e);
        }
    }
}
