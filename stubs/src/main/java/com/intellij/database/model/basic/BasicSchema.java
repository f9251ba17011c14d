// Stand-in for the IntelliJ Platform's BasicSchema: a schema, current when the connection works in it.
package com.intellij.database.model.basic;

import com.intellij.database.model.DasNamespace;

public interface BasicSchema extends DasNamespace {
    boolean isCurrent();
}
