// Stand-in for the IntelliJ Platform's DOM @SubTagsList: binds a method to the sub-tags of several names; tagName is the one added.
package com.intellij.util.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubTagsList {
    String[] value();

    String tagName() default "";
}
