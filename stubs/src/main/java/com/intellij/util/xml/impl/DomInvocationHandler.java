// Stand-in for the IntelliJ Platform's DOM proxies: a DOM interface answered from its XML tag (attributes, sub-tags, default methods).
package com.intellij.util.xml.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomElementVisitor;
import com.intellij.util.xml.DomNameStrategy;
import com.intellij.util.xml.ElementPresentation;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.SubTagList;
import com.intellij.util.xml.SubTagsList;
import com.intellij.util.xml.reflect.AbstractDomChildrenDescription;
import com.intellij.util.xml.reflect.DomGenericInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.beans.Introspector;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

abstract class DomInvocationHandler implements InvocationHandler {
    final DomManagerImpl manager;
    final DomElement parent;
    final Type type;
    final String xmlName;
    private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();
    DomElement proxy;

    DomInvocationHandler(DomManagerImpl manager, @Nullable DomElement parent, Type type, String xmlName) {
        this.manager = manager;
        this.parent = parent;
        this.type = type;
        this.xmlName = xmlName;
    }

    static DomInvocationHandler of(DomElement element) {
        return (DomInvocationHandler) Proxy.getInvocationHandler(element);
    }

    static Class<?> rawClass(Type type) {
        if (type instanceof Class<?> c) return c;
        if (type instanceof ParameterizedType p) return (Class<?>) p.getRawType();
        return Object.class;
    }

    static Type typeArgument(Type type) {
        return type instanceof ParameterizedType p ? p.getActualTypeArguments()[0] : String.class;
    }

    <T extends DomElement> T createProxy(Class<?>... interfaces) {
        @SuppressWarnings("unchecked")
        T created = (T) Proxy.newProxyInstance(rawClass(type).getClassLoader(), interfaces, this);
        proxy = created;
        return created;
    }

    abstract @Nullable XmlElement xmlElement();

    abstract @Nullable XmlTag xmlTag();

    abstract XmlTag ensureTagExists();

    abstract void undefine();

    abstract @Nullable Object invokeModelMethod(Object proxy, Method method, Object[] args) throws Throwable;

    @Nullable DomElement findChild(XmlTag tag) {
        return null;
    }

    List<? extends AbstractDomChildrenDescription> childrenDescriptions() {
        return Collections.emptyList();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object[] a = args == null ? new Object[0] : args;
        switch (method.getName()) {
            case "equals":
                if (a.length == 1 && method.getParameterTypes()[0] == Object.class) {
                    return a[0] instanceof DomElement other && Proxy.isProxyClass(other.getClass())
                            && Proxy.getInvocationHandler(other) instanceof DomInvocationHandler handler
                            && handler.getClass() == getClass() && Objects.equals(handler.xmlName, xmlName)
                            && Objects.equals(handler.parent, parent) && Objects.equals(handler.xmlElement(), xmlElement());
                }
                break;
            case "hashCode":
                if (a.length == 0) return Objects.hash(xmlName, xmlElement());
                break;
            case "toString":
                if (a.length == 0) return rawClass(type).getSimpleName() + "(" + xmlName + ")";
                break;
            default:
                break;
        }
        if (method.getDeclaringClass() == DomElement.class || method.getDeclaringClass() == com.intellij.openapi.util.UserDataHolder.class) {
            return invokeDomElementMethod(method, a);
        }
        return invokeModelMethod(proxy, method, a);
    }

    private Object invokeDomElementMethod(Method method, Object[] a) {
        switch (method.getName()) {
            case "getXmlTag": return xmlTag();
            case "getXmlElement": return xmlElement();
            case "getParent": return parent;
            case "ensureTagExists": return ensureTagExists();
            case "ensureXmlElementExists":
                ensureTagExists();
                return xmlElement();
            case "undefine":
                undefine();
                return null;
            case "isValid": return xmlElement() == null || xmlElement().isValid();
            case "exists": return xmlElement() != null;
            case "getGenericInfo": return (DomGenericInfo) this::childrenDescriptions;
            case "getXmlElementName": return xmlName;
            case "getXmlElementNamespace": {
                XmlTag tag = xmlTag();
                return tag == null ? "" : tag.getNamespace();
            }
            case "getXmlElementNamespaceKey": return null;
            case "accept":
                ((DomElementVisitor) a[0]).visitDomElement(proxy);
                return null;
            case "acceptChildren":
                for (AbstractDomChildrenDescription description : childrenDescriptions()) {
                    for (DomElement child : description.getValues(proxy)) ((DomElementVisitor) a[0]).visitDomElement(child);
                }
                return null;
            case "getManager": return manager;
            case "getDomElementType": return type;
            case "getChildDescription": {
                if (parent == null || !Proxy.isProxyClass(parent.getClass())) return null;
                for (AbstractDomChildrenDescription description : of(parent).childrenDescriptions()) {
                    if (description.getXmlElementName().equals(xmlName)) return description;
                }
                return null;
            }
            // JAVA_STRATEGY in this stub, while the platform's default is HYPHEN_STRATEGY unless
            // an annotation names another strategy.
            case "getNameStrategy": return DomNameStrategy.JAVA_STRATEGY;
            case "getPresentation": return new ElementPresentation() {
                @Override
                public String getElementName() {
                    return xmlName;
                }

                @Override
                public String getTypeName() {
                    return rawClass(type).getSimpleName();
                }
            };
            case "getResolveScope": return GlobalSearchScope.allScope(manager.getProject());
            case "getParentOfType": {
                Class<?> required = (Class<?>) a[0];
                DomElement current = (Boolean) a[1] ? parent : proxy;
                while (current != null && !required.isInstance(current)) current = current.getParent();
                return current;
            }
            // Always null in this stub; the platform returns the module of the element's file,
            // where there is one.
            case "getModule": return (Module) null;
            case "copyFrom": {
                XmlTag from = ((DomElement) a[0]).getXmlTag();
                XmlTag to = ensureTagExists();
                if (from != null && to != null) {
                    for (XmlAttribute attribute : from.getAttributes()) to.setAttribute(attribute.getName(), attribute.getValue());
                    for (XmlTag sub : from.getSubTags()) to.addSubTag(sub, false);
                }
                return null;
            }
            // Both return this same proxy in this stub, whereas the platform builds a separate
            // copy of the element.
            case "createMockCopy":
            case "createStableCopy":
                return proxy;
            // Always null in this stub, while the platform can return annotations declared for the
            // element.
            case "getAnnotation": return null;
            case "getUserData": return userData.get((Key<?>) a[0]);
            case "putUserData":
                if (a[1] == null) userData.remove((Key<?>) a[0]);
                else userData.put((Key<?>) a[0], a[1]);
                return null;
            default:
                throw new UnsupportedOperationException(method.toString());
        }
    }

    /** Runs a method with a body in the interface: a Java default method or a Kotlin interface function. */
    static Object invokeDefault(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
        Class<?> owner = method.getDeclaringClass();
        Class<?> defaults = Class.forName(owner.getName() + "$DefaultImpls", true, owner.getClassLoader());
        Class<?>[] parameters = new Class<?>[args.length + 1];
        parameters[0] = owner;
        System.arraycopy(method.getParameterTypes(), 0, parameters, 1, args.length);
        Object[] withReceiver = new Object[args.length + 1];
        withReceiver[0] = proxy;
        System.arraycopy(args, 0, withReceiver, 1, args.length);
        try {
            return defaults.getMethod(method.getName(), parameters).invoke(null, withReceiver);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    static boolean hasBody(Method method) {
        if (method.isDefault()) return true;
        try {
            Class<?> owner = method.getDeclaringClass();
            Class<?> defaults = Class.forName(owner.getName() + "$DefaultImpls", false, owner.getClassLoader());
            List<Class<?>> parameters = new ArrayList<>();
            parameters.add(owner);
            parameters.addAll(Arrays.asList(method.getParameterTypes()));
            defaults.getMethod(method.getName(), parameters.toArray(new Class<?>[0]));
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    static @Nullable String attributeName(@NotNull Method method) {
        Attribute attribute = method.getAnnotation(Attribute.class);
        if (attribute != null) return attribute.value().isEmpty() ? propertyName(method) : attribute.value();
        if (method.getParameterCount() == 0 && GenericAttributeValue.class.isAssignableFrom(method.getReturnType())) return propertyName(method);
        return null;
    }

    static @Nullable List<String> subTagNames(@NotNull Method method) {
        SubTagList list = method.getAnnotation(SubTagList.class);
        if (list != null) return List.of(list.value().isEmpty() ? propertyName(method) : list.value());
        SubTagsList lists = method.getAnnotation(SubTagsList.class);
        if (lists != null) return Arrays.asList(lists.value());
        return null;
    }

    /**
     * This stub only strips the prefix and decapitalizes, so "getChangeSet" gives "changeSet". By
     * default the platform applies HYPHEN_STRATEGY, which gives "change-set".
     */
    static String propertyName(Method method) {
        String name = method.getName();
        for (String prefix : new String[]{"get", "is", "add"}) {
            if (name.startsWith(prefix) && name.length() > prefix.length()) return Introspector.decapitalize(name.substring(prefix.length()));
        }
        return name;
    }
}
