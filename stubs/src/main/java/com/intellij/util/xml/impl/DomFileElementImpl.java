// Stand-in for the IntelliJ Platform's DomFileElementImpl: the DOM view of one XML file.
package com.intellij.util.xml.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomElementVisitor;
import com.intellij.util.xml.DomFileDescription;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.DomNameStrategy;
import com.intellij.util.xml.ElementPresentation;
import com.intellij.util.xml.reflect.AbstractDomChildrenDescription;
import com.intellij.util.xml.reflect.DomGenericInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

final class DomFileElementImpl<T extends DomElement> extends UserDataHolderBase implements DomFileElement<T> {
    private final DomManagerImpl manager;
    private final XmlFile file;
    private final DomFileDescription<T> description;

    DomFileElementImpl(DomManagerImpl manager, XmlFile file, DomFileDescription<T> description) {
        this.manager = manager;
        this.file = file;
        this.description = description;
    }

    @Override
    public XmlFile getFile() {
        return file;
    }

    @Override
    public XmlFile getOriginalFile() {
        return file.getOriginalFile() instanceof XmlFile original ? original : file;
    }

    @Override
    public XmlTag getRootTag() {
        return file.getRootTag();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getRootElement() {
        XmlTag root = getRootTag();
        return (T) TagInvocationHandler.create(manager, this, description.getRootElementClass(), description.getRootTagName(), root);
    }

    @Override
    public Class<T> getRootElementClass() {
        return description.getRootElementClass();
    }

    @Override
    public DomFileDescription<T> getFileDescription() {
        return description;
    }

    @Override
    public long getModificationCount() {
        return file.getModificationStamp();
    }

    @Override
    public XmlTag getXmlTag() {
        return getRootTag();
    }

    @Override
    public XmlElement getXmlElement() {
        return file;
    }

    @Override
    public DomElement getParent() {
        return null;
    }

    @Override
    public XmlTag ensureTagExists() {
        return getRootTag();
    }

    @Override
    public XmlElement ensureXmlElementExists() {
        return file;
    }

    @Override
    public void undefine() {
        XmlTag root = getRootTag();
        if (root != null) root.delete();
    }

    @Override
    public boolean isValid() {
        return file.isValid();
    }

    @Override
    public boolean exists() {
        return getRootTag() != null;
    }

    @Override
    public DomGenericInfo getGenericInfo() {
        return () -> List.of(new AbstractDomChildrenDescription() {
            @Override
            public String getXmlElementName() {
                return description.getRootTagName();
            }

            @Override
            public List<? extends DomElement> getValues(DomElement parent) {
                return List.of(getRootElement());
            }
        });
    }

    @Override
    public String getXmlElementName() {
        return "";
    }

    @Override
    public String getXmlElementNamespace() {
        return "";
    }

    @Override
    public String getXmlElementNamespaceKey() {
        return null;
    }

    @Override
    public void accept(DomElementVisitor visitor) {
        visitor.visitDomElement(this);
    }

    @Override
    public void acceptChildren(DomElementVisitor visitor) {
        visitor.visitDomElement(getRootElement());
    }

    @Override
    public DomManager getManager() {
        return manager;
    }

    @Override
    public Type getDomElementType() {
        return getClass();
    }

    @Override
    public AbstractDomChildrenDescription getChildDescription() {
        return null;
    }

    @Override
    public DomNameStrategy getNameStrategy() {
        // The file element always reports JAVA_STRATEGY in this stub.
        return DomNameStrategy.JAVA_STRATEGY;
    }

    @Override
    public ElementPresentation getPresentation() {
        return new ElementPresentation() {
            @Override
            public String getElementName() {
                return file.getName();
            }

            @Override
            public String getTypeName() {
                return "file";
            }
        };
    }

    @Override
    public GlobalSearchScope getResolveScope() {
        return GlobalSearchScope.allScope(file.getProject());
    }

    @Override
    public <E extends DomElement> E getParentOfType(Class<E> requiredClass, boolean strict) {
        return !strict && requiredClass.isInstance(this) ? requiredClass.cast(this) : null;
    }

    @Override
    public Module getModule() {
        // Always null in this stub; the platform returns the module that holds the file, where
        // there is one.
        return null;
    }

    @Override
    public void copyFrom(DomElement other) {
        throw new UnsupportedOperationException("A file element is not copied");
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends DomElement> E createMockCopy(boolean physical) {
        // Returns this same element in this stub; the platform builds a separate copy.
        return (E) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends DomElement> E createStableCopy() {
        return (E) this;
    }

    @Override
    public <A extends Annotation> A getAnnotation(Class<A> annotationClass) {
        // Always null in this stub, while the platform can return annotations declared for the
        // element.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DomFileElementImpl<?> other && other.file.equals(file) && other.description == description;
    }

    @Override
    public int hashCode() {
        return Objects.hash(file, description);
    }
}
