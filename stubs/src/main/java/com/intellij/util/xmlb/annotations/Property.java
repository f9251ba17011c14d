// Stand-in for the IntelliJ Platform's xmlb @Property: how a bean property is written.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Property {
    boolean surroundWithTag() default true;
    boolean alwaysWrite() default false;
}
