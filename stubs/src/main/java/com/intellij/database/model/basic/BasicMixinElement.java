// Stand-in for the IntelliJ Platform's BasicMixinElement: a model object that knows its schema.
package com.intellij.database.model.basic;

import com.intellij.database.model.DasObject;
import org.jetbrains.annotations.Nullable;

public interface BasicMixinElement extends DasObject {
    @Nullable BasicSchema getSchema();
}
