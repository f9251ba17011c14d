// Stand-in for the IntelliJ Platform's Dbms: the database system a data source connects to.
package com.intellij.database;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;
import java.util.Objects;

public final class Dbms {
    public static final Dbms UNKNOWN = new Dbms("UNKNOWN");

    private final @NotNull String name;

    private Dbms(@NotNull String name) {
        this.name = name;
    }

    /** The system of the given product name, as a connection's metadata reports it (e.g. "PostgreSQL"). */
    public static @NotNull Dbms fromProductName(@NotNull String productName) {
        return new Dbms(productName.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
    }

    public @NotNull String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dbms && ((Dbms) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
