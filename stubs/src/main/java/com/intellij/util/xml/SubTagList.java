// Stand-in for the IntelliJ Platform's DOM @SubTagList: binds a getter (or an add method) to the sub-tags of that name.
package com.intellij.util.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubTagList {
    String value() default "";
}
