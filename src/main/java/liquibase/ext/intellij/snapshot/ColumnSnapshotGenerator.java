/*
 * Builds Liquibase column snapshots from the entity model instead of a live database. addTo fills
 * a table with one column per mapped attribute. snapshotColumn finds the attribute behind a column
 * and derives its type, default value, nullability and auto-increment from it. snapshotObject
 * handles lookups of single columns and reuses a column already attached to the table. Each type
 * is a DataType named after a JavaType id registered in the database's generation context, and
 * that context's id is stored on the column for HColumnComparator.
 */
package liquibase.ext.intellij.snapshot;

import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.db.ddl.LiquibaseGenerator;
import com.telsaria.ampjpb.db.ddl.TableAttributesInfo;
import com.telsaria.ampjpb.liquibase.ColumnDefinitionType;
import com.telsaria.ampjpb.liquibase.JavaType;
import com.telsaria.ampjpb.liquibase.LiquibaseGenerationContext;
import com.telsaria.ampjpb.liquibase.LiquibaseModelObjectFactory;
import com.telsaria.ampjpb.model.AttributeOverride;
import com.telsaria.ampjpb.model.CachedEntityAttributeModel;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.DbIdentifierHelper;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.JdbcAttributePsi;
import com.telsaria.ampjpb.model.JdbcTablePsi;
import com.telsaria.ampjpb.model.audit.AuditEntityAttribute;
import com.intellij.openapi.util.text.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import liquibase.exception.DatabaseException;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.DataType;
import liquibase.structure.core.Relation;
import liquibase.structure.core.Schema;
import liquibase.structure.core.Table;
import liquibase.util.BooleanUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColumnSnapshotGenerator extends IntellijSnapshotGenerator {

	public ColumnSnapshotGenerator() {
		// Columns are produced for, and added to, Table objects.
		super(Column.class, new Class[]{Table.class});
	}

	@Override
	protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
		final Column column = (Column) example;

		// Computed and descending columns are returned as they are
		if (BooleanUtil.isTrue(column.getComputed()) || BooleanUtil.isTrue(column.getDescending())) {
			return example;
		}

		// A null type marks an example that hasn't been filled in yet. Typed examples are returned
		// unchanged.
		if (column.getType() == null) {
			if (column.getRelation() == null) {
				throw new InvalidExampleException("No relation set on "+column);
			}

			// Prefers a column that addTo already attached to the snapshotted table, matching the
			// name case-insensitively.
			Relation relation = snapshot.get(column.getRelation());
			if (relation != null) {
				for (Column columnSnapshot : relation.getColumns()) {
					if (columnSnapshot.getName().equalsIgnoreCase(column.getName())) {
						return  columnSnapshot;
					}
				}
			}

			// Otherwise the example is filled in directly. If no attribute matches, it stays
			// without a type.
			snapshotColumn((Column) example, snapshot);
			return example;
		}
		return example;
	}

	@Override
	protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
		// We are interested only in tables
		if (!(foundObject instanceof Table)) {
			return;
		}
		final Table foundTable = (Table) foundObject;
		final IntellijDatabase database = (IntellijDatabase) snapshot.getDatabase();
		final String tableName = foundObject.getName();
		final Schema schema = foundTable.getSchema();
		// A default schema is passed as null, the same convention snapshotColumn uses.
		final String schemaName = schema != null && !schema.isDefault() ? schema.getName() : null;
		final TableAttributesInfo attributesInfo = database.getLiquibaseGenerator().getTableAttributes(schemaName, tableName, database.getEntitiesToProcess());
		// With no attribute info for the table, it gets no columns.
		if (attributesInfo == null) {
			return;
		}
		final LiquibaseModelObjectFactory dbObjectFactory = database.getDbObjectFactory();
		final Set<String> processedColumnNames = new HashSet<>();
		final Entity entity = attributesInfo.getEntity();
		for (EntityAttribute attribute : attributesInfo.getAttributes()) {
			// Attributes that have no column name are skipped.
			final String attrColumnName = attribute.getColumn(entity);
			if (StringUtil.isEmpty(attrColumnName)) {
				continue;
			}
			final Column column = dbObjectFactory.createColumn(attrColumnName);
			final String columnName = column.getName();
			// Deduplication uses the name the factory gave the column, not the raw attribute
			// value. When two attributes map to one column, the first attribute wins.
			if (!processedColumnNames.add(columnName)) {
				continue;
			}
			column.setRelation(foundTable);
			column.setRemarks(attribute.getComment());
			// The relation must be set first, because snapshotColumn reads the table and schema
			// from it and looks the attribute up again by column name.
			snapshotColumn(column, snapshot);
			foundTable.getColumns().add(column);
		}
	}

	/**
	 * Requires a column whose relation is set. If the table or attribute can't be resolved, the
	 * column keeps only its name.
	 */
	protected void snapshotColumn(Column column, DatabaseSnapshot snapshot) throws DatabaseException {

		final IntellijDatabase database = (IntellijDatabase) snapshot.getDatabase();
		final LiquibaseGenerator liquibaseGenerator = database.getLiquibaseGenerator();

		Relation relation = column.getRelation();
		String tableName = relation.getName();
		final Schema schema = relation.getSchema();
		final String schemaName = schema != null && !schema.isDefault() ? schema.getName() : null;
		final TableAttributesInfo tableAttributes = liquibaseGenerator.getTableAttributes(schemaName, tableName, database.getEntitiesToProcess());
		if (tableAttributes == null) {
			return;
		}
		final Entity entity = tableAttributes.getEntity();
		final String columnName = column.getName();
		final EntityAttribute attribute = liquibaseGenerator.getAttributeByColumnName(entity, tableAttributes.getAttributes(), columnName);
		if (attribute == null) {
			return;
		}

		// Set column data type
		final LiquibaseGenerationContext generationContext = database.getGenerationContext();
		// The attribute's JavaType is registered in the shared context, and the DataType takes its
		// id as the type name.
		final DataTypeInfo dataTypeInfo = toLiquibaseDataType(liquibaseGenerator, entity, attribute, generationContext);

		final DataType dataType = dataTypeInfo.dataType;
		column.setType(dataType);
		// This UUID is how HColumnComparator later finds the context to compare types.
		column.setAttribute("generationContext", generationContext.getId());

		// There is a possibility to set default value directly in the column definition
		final JavaType javaType = dataTypeInfo.javaType;
		// A default value written in the column definition is parsed against the type's Liquibase
		// type.
		if (javaType instanceof ColumnDefinitionType) {
			final String defaultValue = ((ColumnDefinitionType) javaType).getDefaultValue();
			if (StringUtil.isNotEmpty(defaultValue)) {
				final DataType parseType = javaType.toLiquibaseDataType(generationContext);
				column.setDefaultValue(HSqlUtil.parseValue(snapshot.getDatabase(), defaultValue, parseType));
			}
		}
		// Nullability is decided in this order: an explicit not-null definition, then for entities
		// other than JdbcTablePsi the model's rules. A JdbcTablePsi column without a not-null
		// definition is left as it is, apart from the primary-key rule below.
		if (javaType instanceof ColumnDefinitionType && ((ColumnDefinitionType) javaType).isNotNull()) {
			column.setNullable(false);
		} else if (!(entity instanceof JdbcTablePsi)) {
			boolean notNullColumn = isNotNullColumn(entity, attribute);
			column.setNullable(!notNullColumn);
		}

		column.setCertainDataType(false);

		// The id attribute decides whether this column is part of the primary key.
		final EntityAttribute idAttribute = entity == null ? null : entity.getIdAttributeOrNull();
		if (idAttribute != null) {
			final Datatype idEntity = idAttribute.getType();
			boolean isPrimaryKeyColumn;
			// When the id's type is itself an entity, the id spans several column names and any of
			// them can match. Otherwise the single id column is compared using DbIdentifierHelper.
			if (idEntity instanceof Entity) {
				final List<String> columnNames = entity.getColumnNames(database.getProject(), idAttribute);
				isPrimaryKeyColumn = columnNames.stream().anyMatch(s -> StringUtil.equalsIgnoreCase(columnName, s));
			} else {
				final String idAttrColumnName = idAttribute.getColumn(entity);
				isPrimaryKeyColumn = DbIdentifierHelper.compareIdentifier(idAttrColumnName, columnName);
			}
			if (isPrimaryKeyColumn) {
				if (!(idEntity instanceof Entity)) {
					// In JOINED inheritance with a persistent parent, the key comes from the
					// parent, so no auto-increment is set here.
					final boolean isInheritanceWithSinglePk =
							EntityDesignHelper.getInheritanceType(entity) == Entity.InheritanceType.JOINED &&
									EntityDesignHelper.getPersistentParent(entity) != null;
					if (!isInheritanceWithSinglePk) {
						final EntityAttribute.GeneratedStrategy generatedStrategy = idAttribute.getGeneratedStrategy();
						// Auto-increment needs all three: an IDENTITY strategy or a
						// JdbcAttributePsi id, a basic datatype that supports it, and a database
						// that supports it. For example, an IDENTITY numeric id that fails any one
						// of these gets no auto-increment information.
						if ((generatedStrategy == EntityAttribute.GeneratedStrategy.IDENTITY || idAttribute instanceof JdbcAttributePsi) && idEntity instanceof Datatypes.BasicDatatype &&
								((Datatypes.BasicDatatype) idEntity).isSupportAutoIncrement() &&
								database.supportsAutoIncrement()) {
							final Column.AutoIncrementInformation autoIncrementInformation = new Column.AutoIncrementInformation();
							column.setAutoIncrementInformation(autoIncrementInformation);
						}
					}
				}
				// Primary-key columns are always non-nullable, whatever was set above.
				column.setNullable(false);
			}
		}
	}

	/**
	 * An attribute override comes first, and only an explicit FALSE there makes the column not
	 * null. Cached and audit attributes then follow their mandatory flag. All others use the
	 * attribute's own rule, which is told whether the entity is embeddable.
	 */
	private boolean isNotNullColumn(@Nullable Entity entity, EntityAttribute attribute) {
		if (entity != null) {
			final AttributeOverride attributeOverride = entity.getAttributeOverrideEx(attribute.getName());
			if (attributeOverride != null) {
				return Boolean.FALSE.equals(attributeOverride.isNullable());
			}
		}
		if (attribute instanceof CachedEntityAttributeModel || attribute instanceof AuditEntityAttribute) {
			return attribute.isMandatory();
		}
		return attribute.isNotNullColumn(entity != null && entity.isEmbeddable());
	}
	@NotNull
	private DataTypeInfo toLiquibaseDataType(LiquibaseGenerator liquibaseGenerator, @Nullable Entity entity, EntityAttribute attribute, LiquibaseGenerationContext generationContext) {
		final JavaType javaType = liquibaseGenerator.getJavaType(entity, attribute);

		generationContext.registerType(javaType);
		final DataType dataType = new DataType(javaType.getId());
		return new DataTypeInfo(dataType, javaType);
	}

	/**
	 * Pairs the DataType set on the column with the JavaType it came from, so the caller can read
	 * the default value and not-null settings.
	 */
	private static class DataTypeInfo {

		private final DataType dataType;
		private final JavaType javaType;

		public DataTypeInfo(DataType dataType, JavaType javaType) {
			this.dataType = dataType;
			this.javaType = javaType;
		}
	}
}
