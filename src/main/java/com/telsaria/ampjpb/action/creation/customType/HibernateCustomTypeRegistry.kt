/*
 * Maps each listed SQL type to the fully qualified name of a Hibernate SQL type descriptor, as a
 * project-level service. HibernateCustomTypeGenerator writes the returned string verbatim into its
 * template as SQL_DESCRIPTOR. A name ending in ".DEFAULT" refers to a shared instance field rather
 * than a class, and the generator turns that suffix into CONSTANT_INSTANCE. A lookup for an
 * unmapped type falls back to the VARCHAR descriptor.
 */
package com.telsaria.ampjpb.action.creation.customType

import com.telsaria.ampjpb.action.creation.customType.CustomTypeCreationInfo.SqlType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class HibernateCustomTypeRegistry(val project: Project) {

  companion object {
    fun getInstance(project: Project): HibernateCustomTypeRegistry = project.service()
  }

  /**
   * Three entries (BLOB, NCLOB and CLOB) end in ".DEFAULT" and so are treated as constant
   * instances. All the others name descriptor classes. The map is mutable, but the shown code only
   * reads it.
   */
  private val sqlDescriptors = mutableMapOf(
    SqlType.BIGINT to "org.hibernate.type.descriptor.sql.BigIntTypeDescriptor",
    SqlType.TINYINT to "org.hibernate.type.descriptor.sql.TinyIntTypeDescriptor",
    SqlType.BLOB to "org.hibernate.type.descriptor.sql.BlobTypeDescriptor.DEFAULT",
    SqlType.VARBINARY to "org.hibernate.type.descriptor.sql.VarbinaryTypeDescriptor",
    SqlType.BIT to "org.hibernate.type.descriptor.sql.BitTypeDescriptor",
    SqlType.TIME to "org.hibernate.type.descriptor.sql.TimeTypeDescriptor",
    SqlType.NVARCHAR to "org.hibernate.type.descriptor.sql.NVarcharTypeDescriptor",
    SqlType.TIMESTAMP to "org.hibernate.type.descriptor.sql.TimestampTypeDescriptor",
    SqlType.VARCHAR to "org.hibernate.type.descriptor.sql.VarcharTypeDescriptor",
    SqlType.SMALLINT to "org.hibernate.type.descriptor.sql.SmallIntTypeDescriptor",
    SqlType.REAL to "org.hibernate.type.descriptor.sql.RealTypeDescriptor",
    SqlType.INTEGER to "org.hibernate.type.descriptor.sql.IntegerTypeDescriptor",
    SqlType.DATE to "org.hibernate.type.descriptor.sql.DateTypeDescriptor",
    SqlType.DECIMAL to "org.hibernate.type.descriptor.sql.DecimalTypeDescriptor",
    SqlType.DOUBLE to "org.hibernate.type.descriptor.sql.DoubleTypeDescriptor",
    SqlType.BOOLEAN to "org.hibernate.type.descriptor.sql.BooleanTypeDescriptor",
    SqlType.NCLOB to "org.hibernate.type.descriptor.sql.NClobTypeDescriptor.DEFAULT",
    SqlType.CLOB to "org.hibernate.type.descriptor.sql.ClobTypeDescriptor.DEFAULT",
    SqlType.BINARY to "org.hibernate.type.descriptor.sql.BinaryTypeDescriptor",
    SqlType.LONGVARBINARY to "org.hibernate.type.descriptor.sql.LongVarbinaryTypeDescriptor",
    SqlType.NCHAR to "org.hibernate.type.descriptor.sql.NCharTypeDescriptor",
    SqlType.LONGNVARCHAR to "org.hibernate.type.descriptor.sql.LongNVarcharTypeDescriptor",
    SqlType.LONGVARCHAR to "org.hibernate.type.descriptor.sql.LongVarcharTypeDescriptor",
    SqlType.CHAR to "org.hibernate.type.descriptor.sql.CharTypeDescriptor",
    SqlType.FLOAT to "org.hibernate.type.descriptor.sql.FloatTypeDescriptor",
    SqlType.NUMERIC to "org.hibernate.type.descriptor.sql.NumericTypeDescriptor"
  )

  /**
   * A SqlType with no entry gets "org.hibernate.type.descriptor.sql.VarcharTypeDescriptor". The
   * result can be null only if the VARCHAR entry itself is missing, and the generator then returns
   * an empty list.
   */
  fun getSqlDescriptorByDbType(sqlType: SqlType) = sqlDescriptors[sqlType] ?: sqlDescriptors[SqlType.VARCHAR]
}
