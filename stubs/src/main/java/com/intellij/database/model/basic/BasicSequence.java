// Stand-in for the IntelliJ Platform's BasicSequence: a sequence of a schema.
package com.intellij.database.model.basic;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.SequenceIdentity;
import org.jetbrains.annotations.NotNull;

public interface BasicSequence extends DasObject {
    @NotNull SequenceIdentity getSequenceIdentity();
}
