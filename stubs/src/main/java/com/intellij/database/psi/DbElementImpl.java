// Stand-in for the IntelliJ Platform's DbElement implementation: wraps a model object; equal wrappers stand for the same object.
package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasType;
import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbElementImpl extends PsiElementBase implements DbElement {
    private final @NotNull DbDataSourceImpl dataSource;
    private final @NotNull DasObject delegate;

    protected DbElementImpl(@Nullable DbDataSourceImpl dataSource, @NotNull DasObject delegate) {
        this.dataSource = dataSource == null ? (DbDataSourceImpl) this : dataSource;
        this.delegate = delegate;
    }

    /** The element for a model object of the data source: a table, a column or another object. */
    static @NotNull DbElementImpl wrap(@NotNull DbDataSourceImpl dataSource, @NotNull DasObject object) {
        if (object instanceof DasTable) return new Table(dataSource, object);
        if (object instanceof DasColumn) return new Column(dataSource, object);
        return new DbElementImpl(dataSource, object);
    }

    @Override
    public @NotNull DasObject getDelegate() {
        return delegate;
    }

    @Override
    public @NotNull DbDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public @NotNull Dbms getDbms() {
        return dataSource.getDelegate().getDbms();
    }

    @Override
    public @NotNull String getName() {
        return delegate.getName();
    }

    @Override
    public @NotNull ObjectKind getKind() {
        return delegate.getKind();
    }

    @Override
    public @Nullable String getComment() {
        return delegate.getComment();
    }

    @Override
    public @Nullable DasObject getDasParent() {
        DasObject parent = delegate.getDasParent();
        return parent == null ? null : parent == dataSource.getDelegate() ? dataSource : wrap(dataSource, parent);
    }

    @Override
    public @NotNull JBIterable<? extends DbElement> getDasChildren(@Nullable ObjectKind kind) {
        return JBIterable.from(delegate.getDasChildren(kind)).map(o -> wrap(dataSource, o));
    }

    @Override
    public Project getProject() {
        return dataSource.getProject();
    }

    @Override
    public PsiManager getManager() {
        return PsiManager.getInstance(getProject());
    }

    @Override
    public PsiElement[] getChildren() {
        return getDasChildren(null).toList().toArray(PsiElement.EMPTY_ARRAY);
    }

    @Override
    public PsiElement getParent() {
        DasObject parent = getDasParent();
        return parent instanceof PsiElement ? (PsiElement) parent : null;
    }

    @Override
    public String getText() {
        return getName();
    }

    /** Whether the object is still in the data source's model (a synchronization replaces the model). */
    @Override
    public boolean isValid() {
        DasObject top = delegate;
        while (top.getDasParent() != null && top.getDasParent() != dataSource.getDelegate()) top = top.getDasParent();
        for (DasObject o : dataSource.getDelegate().getDasChildren(null)) {
            if (o == top) return true;
        }
        return false;
    }

    @Override
    public boolean isPhysical() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DbElementImpl && ((DbElementImpl) o).delegate == delegate;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(delegate);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    private static final class Table extends DbElementImpl implements DbTable {
        Table(DbDataSourceImpl dataSource, DasObject delegate) {
            super(dataSource, delegate);
        }
    }

    private static final class Column extends DbElementImpl implements DasColumn {
        Column(DbDataSourceImpl dataSource, DasObject delegate) {
            super(dataSource, delegate);
        }

        @Override
        public @NotNull DasType getDasType() {
            return ((DasColumn) getDelegate()).getDasType();
        }

        @Override
        public @Nullable String getDefault() {
            return ((DasColumn) getDelegate()).getDefault();
        }

        @Override
        public boolean isNotNull() {
            return ((DasColumn) getDelegate()).isNotNull();
        }
    }
}
