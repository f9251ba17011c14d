// Stand-in for the IntelliJ Platform's DomNameStrategy: how a DOM method name becomes an XML name.
package com.intellij.util.xml;

import org.jetbrains.annotations.NotNull;

public abstract class DomNameStrategy {
    /** Splits the camel-case name into lower-case words joined by dashes: "changeSet" -> "change-set". */
    public static final DomNameStrategy HYPHEN_STRATEGY = new DomNameStrategy() {
        @Override
        public @NotNull String convertName(@NotNull String propertyName) {
            return propertyName.replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase();
        }
    };

    /** Keeps the name as written. */
    public static final DomNameStrategy JAVA_STRATEGY = new DomNameStrategy() {
        @Override
        public @NotNull String convertName(@NotNull String propertyName) {
            return propertyName;
        }
    };

    public abstract @NotNull String convertName(@NotNull String propertyName);
}
