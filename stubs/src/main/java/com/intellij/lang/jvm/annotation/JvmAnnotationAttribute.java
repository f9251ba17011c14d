// Stand-in for the IntelliJ Platform's JvmAnnotationAttribute: a name and value in an annotation.
package com.intellij.lang.jvm.annotation;

public interface JvmAnnotationAttribute {
    String getAttributeName();

    JvmAnnotationAttributeValue getAttributeValue();
}
