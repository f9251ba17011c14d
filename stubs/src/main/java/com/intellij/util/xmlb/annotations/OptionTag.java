// Stand-in for the IntelliJ Platform's xmlb @OptionTag: writes a property as an option tag.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface OptionTag {
    String value() default "";
    String tag() default "option";
    String nameAttribute() default "name";
    String valueAttribute() default "value";
    Class<? extends com.intellij.util.xmlb.Converter> converter() default com.intellij.util.xmlb.Converter.class;
}
