// Stand-in for the IntelliJ Platform's RawDataSource: a data source as configured, not wrapped for PSI.
package com.intellij.database.model;

public interface RawDataSource extends DasDataSource {
}
