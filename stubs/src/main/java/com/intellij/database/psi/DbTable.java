// Stand-in for the IntelliJ Platform's DbTable: a table or view as a PSI element.
package com.intellij.database.psi;

import com.intellij.database.model.DasTable;

public interface DbTable extends DbElement, DasTable {
}
