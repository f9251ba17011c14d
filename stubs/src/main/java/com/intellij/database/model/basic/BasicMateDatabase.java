// Stand-in for the IntelliJ Platform's BasicMateDatabase: a database of a server that holds several.
package com.intellij.database.model.basic;

public interface BasicMateDatabase extends BasicDatabase {
}
