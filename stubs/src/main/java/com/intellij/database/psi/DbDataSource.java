// Stand-in for the IntelliJ Platform's DbDataSource: a data source as a PSI element.
package com.intellij.database.psi;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.RawDataSource;
import org.jetbrains.annotations.NotNull;

public interface DbDataSource extends DbElement, DasDataSource {
    @Override
    @NotNull RawDataSource getDelegate();
}
