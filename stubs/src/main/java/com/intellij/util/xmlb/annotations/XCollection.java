// Stand-in for the IntelliJ Platform's xmlb @XCollection: writes a collection property as elements.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface XCollection {
    String propertyElementName() default "";
    String elementName() default "";
    String valueAttributeName() default "value";
    Style style() default Style.v1;

    /** How the collection is written: v1 wraps it in an option element, v2 writes it directly. */
    enum Style {
        v1, v2
    }
}
