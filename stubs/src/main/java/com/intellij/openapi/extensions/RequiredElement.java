// Stand-in for the IntelliJ Platform's @RequiredElement: marks a plugin.xml bean property that must be given.
package com.intellij.openapi.extensions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface RequiredElement {
    boolean allowEmpty() default false;
}
