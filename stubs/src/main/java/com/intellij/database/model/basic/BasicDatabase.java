// Stand-in for the IntelliJ Platform's BasicDatabase: a database (catalog) that holds schemas.
package com.intellij.database.model.basic;

import com.intellij.database.model.DasNamespace;

public interface BasicDatabase extends DasNamespace {
}
