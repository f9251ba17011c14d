// Stand-in for the IntelliJ Platform's RoamingType.
package com.intellij.openapi.components;

public enum RoamingType {
    DISABLED, LOCAL, DEFAULT
}
