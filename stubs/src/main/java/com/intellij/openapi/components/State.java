// Stand-in for the IntelliJ Platform's @State: names a persistent component's state and where it is stored.
package com.intellij.openapi.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface State {
    String name();

    Storage[] storages() default {};

    SettingsCategory category() default SettingsCategory.OTHER;

    boolean defaultStateAsResource() default false;

    boolean getStateRequiresEdt() default false;
}
