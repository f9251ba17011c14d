// Stand-in for the IntelliJ Platform's DasTable: a table or view of a database model.
package com.intellij.database.model;

public interface DasTable extends DasObject {
}
