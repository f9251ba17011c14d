// Stand-in for the IntelliJ Platform's DbElement: an object of a data source's model as a PSI element.
package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DbElement extends PsiElement, DasObject {
    /** The model object this element stands for. */
    @NotNull DasObject getDelegate();

    @NotNull DbDataSource getDataSource();

    @NotNull Dbms getDbms();

    @Override
    @NotNull JBIterable<? extends DbElement> getDasChildren(@Nullable ObjectKind kind);
}
