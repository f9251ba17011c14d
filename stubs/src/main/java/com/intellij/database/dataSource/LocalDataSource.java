// Stand-in for the IntelliJ Platform's LocalDataSource: URL, user and driver of a JDBC connection, and the model read from it.
package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class LocalDataSource extends AbstractDataSource {
    /** Where the password is kept: with the data source across runs, or for this run only. */
    public enum Storage { PERSIST, SESSION }

    private volatile @Nullable String url;
    private volatile @Nullable String username;
    private volatile @Nullable String driverClass;
    private volatile @NotNull Storage passwordStorage = Storage.SESSION;
    private volatile @NotNull List<DasObject> model = List.of();
    private volatile @NotNull Dbms dbms = Dbms.UNKNOWN;

    public LocalDataSource(@Nullable String name, @Nullable String uniqueId) {
        super(name, uniqueId);
    }

    public @Nullable String getUrl() {
        return url;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    public @Nullable String getUsername() {
        return username;
    }

    public void setUsername(@Nullable String username) {
        this.username = username;
    }

    public @Nullable String getDriverClass() {
        return driverClass;
    }

    public void setDriverClass(@Nullable String driverClass) {
        this.driverClass = driverClass;
    }

    public @NotNull Storage getPasswordStorage() {
        return passwordStorage;
    }

    public void setPasswordStorage(@NotNull Storage passwordStorage) {
        this.passwordStorage = passwordStorage;
    }

    /** The database system the last synchronization connected to. */
    public @NotNull Dbms getDbms() {
        return dbms;
    }

    /** Keeps the model read from the database; its top objects are databases or schemas. */
    public void setModel(@NotNull List<DasObject> model, @NotNull Dbms dbms) {
        this.model = List.copyOf(model);
        this.dbms = dbms;
    }

    @Override
    public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
        return JBIterable.from(model).filter(o -> kind == null || o.getKind() == kind);
    }
}
