// Stand-in for the IntelliJ Platform's DomElementVisitor.
package com.intellij.util.xml;

public interface DomElementVisitor {
    void visitDomElement(DomElement element);
}
