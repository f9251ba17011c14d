// Stand-in for the IntelliJ Platform's xmlb @Attribute: names the XML attribute a bean property is read from and written to.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Attribute {
    String value() default "";
    Class<? extends com.intellij.util.xmlb.Converter> converter() default com.intellij.util.xmlb.Converter.class;
}
