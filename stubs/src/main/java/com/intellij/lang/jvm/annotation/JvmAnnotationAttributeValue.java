// Stand-in for the IntelliJ Platform's JvmAnnotationAttributeValue.
package com.intellij.lang.jvm.annotation;

public interface JvmAnnotationAttributeValue {
}
