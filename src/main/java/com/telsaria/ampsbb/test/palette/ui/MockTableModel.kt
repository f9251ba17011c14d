/*
 * Defines the table columns for MockedClassField rows: the name, shown read-only, and the mock
 * type, read and written through the property's getter and setter.
 */
package com.telsaria.ampsbb.test.palette.ui

import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampsbb.test.mock.MockType
import com.telsaria.ampsbb.test.mock.MockedClassField

class MockTableModel : JpbAbstractTableModel<MockedClassField>() {
    init {
        init()
    }

    /**
     * List order fixes the column indices, so Type is the column 1 that MockTable customises.
     */
    override fun createColumnMetaInfo(): List<ColumnMetaInfo<MockedClassField, *>> = mutableListOf(
        ColumnMetaInfo(
            "Name",
            MockedClassField::name,
            String::class.java
        ),
        EditableColumnMetaInfo(
            "Type",
            MockedClassField::mockType,
            MockedClassField::mockType.setter,
            MockType::class.java
        )
    )
}
