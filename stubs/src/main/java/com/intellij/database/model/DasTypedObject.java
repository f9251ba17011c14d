// Stand-in for the IntelliJ Platform's DasTypedObject: a model object with a data type.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

public interface DasTypedObject extends DasObject {
    @NotNull DasType getDasType();
}
