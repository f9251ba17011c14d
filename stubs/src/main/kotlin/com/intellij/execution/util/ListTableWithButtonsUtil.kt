// Stand-in for the IntelliJ Platform's ListTableWithButtons extensions: the number of rows the table shows.
package com.intellij.execution.util

fun ListTableWithButtons<*>.setVisibleRowCount(count: Int) {
    tableView.visibleRowCount = count
}
