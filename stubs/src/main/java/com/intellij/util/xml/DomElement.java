// Stand-in for the IntelliJ Platform's DomElement: a typed view of an XML tag or attribute.
package com.intellij.util.xml;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.reflect.AbstractDomChildrenDescription;
import com.intellij.util.xml.reflect.DomGenericInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface DomElement extends UserDataHolder {
    XmlTag getXmlTag();

    XmlElement getXmlElement();

    DomElement getParent();

    XmlTag ensureTagExists();

    XmlElement ensureXmlElementExists();

    void undefine();

    boolean isValid();

    boolean exists();

    DomGenericInfo getGenericInfo();

    String getXmlElementName();

    String getXmlElementNamespace();

    String getXmlElementNamespaceKey();

    void accept(DomElementVisitor visitor);

    void acceptChildren(DomElementVisitor visitor);

    DomManager getManager();

    Type getDomElementType();

    AbstractDomChildrenDescription getChildDescription();

    DomNameStrategy getNameStrategy();

    ElementPresentation getPresentation();

    GlobalSearchScope getResolveScope();

    <T extends DomElement> T getParentOfType(Class<T> requiredClass, boolean strict);

    Module getModule();

    void copyFrom(DomElement other);

    <T extends DomElement> T createMockCopy(boolean physical);

    <T extends DomElement> T createStableCopy();

    <T extends Annotation> T getAnnotation(Class<T> annotationClass);
}
