/*
 * Generates Liquibase changes for a column that differs between two databases, and adjusts the
 * output when one side is an IntellijDatabase whose LiquibaseGenerationContext maps type names to
 * JavaType objects. The base class's fixChanged dispatches to the handle...Differences methods
 * overridden here, and they all append to and prune the same shared changes list. Type differences
 * become a ModifyDataTypeChange, a drop-and-add pair, or, on Oracle and DB2 with a CLOB, a
 * temporary-column migration built by ColumnMigrator. The default-value and auto-increment
 * handlers skip mismatches that come from one value being written in another form, and the
 * nullable handler keeps NOT NULL on primary-key columns.
 */
package liquibase.ext.intellij.diff;

import com.telsaria.ampjpb.dbdrivers.DbDriversManager;
import com.telsaria.ampjpb.liquibase.DatatypeJavaType;
import com.telsaria.ampjpb.liquibase.JavaType;
import com.telsaria.ampjpb.liquibase.LiquibaseGenerationContext;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.math.BigDecimal;
import java.sql.Driver;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import liquibase.change.AddColumnConfig;
import liquibase.change.Change;
import liquibase.change.core.AddAutoIncrementChange;
import liquibase.change.core.AddColumnChange;
import liquibase.change.core.AddNotNullConstraintChange;
import liquibase.change.core.DropColumnChange;
import liquibase.change.core.DropDefaultValueChange;
import liquibase.change.core.DropNotNullConstraintChange;
import liquibase.change.core.ModifyDataTypeChange;
import liquibase.change.core.OutputChange;
import liquibase.change.core.RawSQLChange;
import liquibase.change.core.RenameColumnChange;
import liquibase.database.Database;
import liquibase.database.core.AbstractDb2Database;
import liquibase.database.core.HsqlDatabase;
import liquibase.database.core.MSSQLDatabase;
import liquibase.database.core.MySQLDatabase;
import liquibase.database.core.OracleDatabase;
import liquibase.database.core.PostgresDatabase;
import liquibase.datatype.DataTypeFactory;
import liquibase.datatype.LiquibaseDataType;
import liquibase.datatype.core.ClobType;
import liquibase.datatype.core.UnknownType;
import liquibase.diff.Difference;
import liquibase.diff.ObjectDifferences;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.ChangeGeneratorChain;
import liquibase.ext.intellij.LiquibaseUtils;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.statement.DatabaseFunction;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.DataType;
import liquibase.structure.core.PrimaryKey;
import liquibase.structure.core.Relation;
import liquibase.structure.core.Table;

@SuppressWarnings("NullableProblems")
public class ChangedColumnChangeGenerator extends liquibase.diff.output.changelog.core.ChangedColumnChangeGenerator {

    /**
     * Claims Column and any subclass of it with priority 50; every other object type gets -1,
     * which Liquibase treats as not applicable.
     */
    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        if (Column.class.isAssignableFrom(objectType)) {
            return 50;
        }
        return -1;
    }

    @Override
    public Change[] fixChanged(DatabaseObject changedObject, ObjectDifferences differences, DiffOutputControl control, Database referenceDatabase, Database comparisonDatabase, ChangeGeneratorChain chain) {
        // The base implementation calls the handlers below and returns every change they
        // collected, so the loop after it only post-processes that result.
        Change[] changes = super.fixChanged(changedObject, differences, control, referenceDatabase, comparisonDatabase, chain);
        IntellijDatabase intellijDatabase = LiquibaseUtils.getIntellijDatabase(referenceDatabase, comparisonDatabase);
        if (intellijDatabase == null) { //no IntellijDatabase: render the new type for the comparison database
            // Only ModifyDataTypeChange entries are touched by updateChangeType; every other
            // change type passes through unchanged.
            for (Change change : changes) {
                updateChangeType(differences, comparisonDatabase, change);
            }
        }

        return changes;
    }

    /**
     * Rewrites the new data type of a ModifyDataTypeChange into the comparison database's own
     * spelling of the reference type, so the changelog matches the database it will run on.
     */
    private void updateChangeType(ObjectDifferences differences, Database comparisonDatabase, Change change) {
        DataTypeFactory dataTypeFactory = DataTypeFactory.getInstance();
        if (change instanceof ModifyDataTypeChange) {
            // A missing "type" difference means the type did not change, and the change keeps
            // whatever type the base class wrote.
            Difference typeDifference = differences.getDifference("type");
            if (typeDifference != null) {
                DataType referenceType = (DataType) typeDifference.getReferenceValue();
                LiquibaseDataType liquibaseDataType = dataTypeFactory.from(referenceType, comparisonDatabase);
                // When the factory cannot map the reference type it returns UnknownType, and the
                // base class's type string is kept rather than replaced with that unknown
                // rendering.
                if (!(liquibaseDataType instanceof UnknownType)) {
                    ((ModifyDataTypeChange) change).setNewDataType(liquibaseDataType.toDatabaseDataType(comparisonDatabase).toString());
                }
            }
        }
    }

    @Override
    protected void handleNullableDifferences(Column column, ObjectDifferences differences, DiffOutputControl control, List<Change> changes, Database referenceDatabase, Database comparisonDatabase) {
        // The loop below scans the whole shared list, not just what super added, so changes from
        // earlier handlers are adjusted or removed as well.
        super.handleNullableDifferences(column, differences, control, changes, referenceDatabase, comparisonDatabase);
        //Для колонок первичного ключа не снимаем not null
        List<Change> toRemoveChanges = new ArrayList<>();
        for (Change change : changes) {
            if (change instanceof AddNotNullConstraintChange) {
                // Gives the ADD NOT NULL change an explicit column type rendered for the
                // comparison database; a null from the factory leaves the change without one.
                LiquibaseDataType ldt = DataTypeFactory.getInstance().from(column.getType(), comparisonDatabase);
                if (null == ldt) {
                    continue;
                }
                ((AddNotNullConstraintChange) change).setColumnDataType(ldt.toDatabaseDataType(comparisonDatabase).toString());
            } else if (change instanceof DropNotNullConstraintChange) {
                Relation relation = column.getRelation();
                // Only a Table can have a primary key, so a column of a view or other relation
                // never has its DROP NOT NULL suppressed.
                if (relation instanceof Table) {
                    PrimaryKey relationPk = ((Table)relation).getPrimaryKey();
                    List<Column> relationPkColumns = (relationPk == null) ? null : relationPk.getColumns();
                    // Column.equals decides membership; a table with no primary key, or a key
                    // without columns, keeps the DROP NOT NULL change.
                    if (relationPkColumns != null && relationPkColumns.stream().anyMatch(pkColumn -> pkColumn.equals(column))) {
                        toRemoveChanges.add(change);
                    }
                }
            }
        }
        changes.removeAll(toRemoveChanges);
    }

    @SuppressWarnings("StringConcatenationMissingWhitespace")
    @Override
    protected void handleTypeDifferences(Column column, ObjectDifferences differences, DiffOutputControl control, List<Change> changes, Database referenceDatabase, Database comparisonDatabase) {
        //Некоторые типы данных не конвертируются друг в друга
        //пример: LONG to CLOB, тогда в изменение внесем удаление колонки и генерацию на created таблицы
        //TODO: Конвертация глупо, если пустая таблица
        IntellijDatabase intellijDatabase = LiquibaseUtils.getIntellijDatabase(referenceDatabase, comparisonDatabase);
        // With no IntellijDatabase on either side there is no generation context, so the base
        // class handles the type difference unchanged.
        if (intellijDatabase == null) {
            super.handleTypeDifferences(column, differences, control, changes, referenceDatabase, comparisonDatabase);
            return;
        }
        Difference typeDifference = differences.getDifference("type");
        if (typeDifference == null) {
            return;
        }

        Object referenceValue = typeDifference.getReferenceValue();
        Object comparedValue = typeDifference.getComparedValue();
        // Both sides must be DataType objects; any other value leaves the column type unchanged
        // and adds nothing.
        if (!(referenceValue instanceof DataType) || !(comparedValue instanceof DataType)) {
            return;
        }
        DataType referenceDataType = (DataType) referenceValue;
        DataType comparedDataType = (DataType) comparedValue;
        String catalogName = null;
        String schemaName = null;
        // Catalog and schema names stay null unless the output control asks for them, and every
        // change built below shares these three values.
        if (control.getIncludeCatalog()) {
            catalogName = column.getRelation().getSchema().getCatalog().getName();
        }
        if (control.getIncludeSchema()) {
            schemaName = column.getRelation().getSchema().getName();
        }
        String tableName = column.getRelation().getName();
        LiquibaseGenerationContext generationContext = intellijDatabase.getGenerationContext();
        // The CLOB check uses the reference type rendered through the generation context but the
        // compared type's raw name, so a CLOB on either side sends Oracle and DB2 into the
        // migration path.
        if ((comparisonDatabase instanceof OracleDatabase || comparisonDatabase instanceof AbstractDb2Database) &&
            ("clob".equalsIgnoreCase(JavaType.render(referenceDataType, generationContext)) || "clob".equalsIgnoreCase(comparedDataType.getTypeName()))) {//Тут мы имеем дело с LONG RAW или LONG
            // The migrator's fields are filled one by one after construction and must all be set
            // before collectChanges, which reads every one of them.
            ColumnMigrator columnMigrator = new ColumnMigrator(column);
            columnMigrator.referenceDatabase = referenceDatabase;
            columnMigrator.referenceDataType = referenceDataType;
            columnMigrator.comparedDataType = comparedDataType;
            columnMigrator.catalogName = catalogName;
            columnMigrator.schemaName = schemaName;
            columnMigrator.tableName = tableName;
            columnMigrator.generationContext = generationContext;
            changes.addAll(columnMigrator.collectChanges());
        } else if (!isConvertibleType(referenceDatabase, comparisonDatabase, referenceDataType, comparedDataType)) {//не все можно конвертировать
            //1.дропнем колонку
            DropColumnChange dropColumnChange = new DropColumnChange();
            dropColumnChange.setCatalogName(catalogName);
            dropColumnChange.setSchemaName(schemaName);
            dropColumnChange.setTableName(tableName);
            dropColumnChange.setColumnName(column.getName());
            changes.add(dropColumnChange);
            //2.новой колонки
            AddColumnChange addColumn = new AddColumnChange();
            addColumn.setCatalogName(catalogName);
            addColumn.setSchemaName(schemaName);
            addColumn.setTableName(tableName);
            // The config starts from the column's own settings; name and type are then set
            // explicitly, with the type rendered from the reference side through the generation
            // context.
            AddColumnConfig addColumnConfig = new AddColumnConfig(column);
            addColumnConfig.setName(column.getName());
            addColumnConfig.setType(JavaType.render(referenceDataType, generationContext));
            // Null instead of false leaves auto-increment unset on the new column when the old one
            // had none.
            addColumnConfig.setAutoIncrement(column.isAutoIncrement() ? true : null);
            addColumn.addColumn(addColumnConfig);
            changes.add(addColumn);
        } else {
            //MSSQL: default value is dropped before the type is modified
            if (comparisonDatabase instanceof MSSQLDatabase && column.getDefaultValue() != null) {
                DropDefaultValueChange dropDefaultValueChange = new DropDefaultValueChange();
                dropDefaultValueChange.setCatalogName(catalogName);
                dropDefaultValueChange.setSchemaName(schemaName);
                dropDefaultValueChange.setTableName(tableName);
                dropDefaultValueChange.setColumnName(column.getName());
                changes.add(dropDefaultValueChange);
            }

            ModifyDataTypeChange change = new ModifyDataTypeChange();
            change.setCatalogName(catalogName);
            change.setSchemaName(schemaName);
            change.setTableName(tableName);
            change.setColumnName(column.getName());

            // The reference type is converted for the comparison database, and its plain toString
            // becomes the new type unless the LobString case below replaces it.
            LiquibaseDataType liquibaseDataType = DataTypeFactory.getInstance().from(referenceDataType, comparisonDatabase);
            String newDataType = liquibaseDataType.toString();
            // Example: a reference type whose JavaType is a DatatypeJavaType with LobString would
            // otherwise come out as a ClobType string such as clob(255); rendering the JavaType
            // gives the context's own name for it instead.
            if (referenceDatabase instanceof IntellijDatabase && liquibaseDataType instanceof ClobType) {
                //мы хотим получить тип LobString, а не clob(255). Сделаем обратное преобразование
                JavaType javaType = generationContext.getType(referenceDataType.getTypeName());
                if ((javaType instanceof DatatypeJavaType) && (((DatatypeJavaType) javaType).getDatatype() == Datatypes.BasicDatatype.LobString)) {
                    newDataType = javaType.render(generationContext);
                }
            }
            change.setNewDataType(newDataType);
            changes.add(change);
        }
    }

    /**
     * Asks the IntellijDatabase side's JavaType whether the other side's type name can be
     * converted to it, checking the reference database first and then the comparison database; it
     * throws when neither is an IntellijDatabase.
     */
    private boolean isConvertibleType(Database referenceDatabase, Database comparisonDatabase, DataType referenceDataType, DataType comparedDataType) {
        JavaType type;
        if (referenceDatabase instanceof IntellijDatabase) {
            LiquibaseGenerationContext generationContext = ((IntellijDatabase) referenceDatabase).getGenerationContext();
            // The JavaType comes from the context by type name, and its result is used directly
            // with no null check.
            type = generationContext.getType(referenceDataType.getTypeName());
            return type.isConvertibleType(comparedDataType.getTypeName(), generationContext);
        } else if (comparisonDatabase instanceof IntellijDatabase) {
            LiquibaseGenerationContext generationContext = ((IntellijDatabase) comparisonDatabase).getGenerationContext();
            type = generationContext.getType(comparedDataType.getTypeName());
            return type.isConvertibleType(referenceDataType.getTypeName(), generationContext);
        }
        throw new IllegalArgumentException("No found IntellijDatabase");
    }


    @Override
    protected void handleDefaultValueDifferences(Column column, ObjectDifferences differences, DiffOutputControl control, List<Change> changes, Database referenceDatabase, Database comparisonDatabase) {
        // Without an IntellijDatabase on either side, the base class handles defaults as usual at
        // the end of the method.
        if (referenceDatabase instanceof IntellijDatabase || comparisonDatabase instanceof IntellijDatabase) {
            Difference difference = differences.getDifference("defaultValue");
            // A difference whose reference default is null adds no change here, so an extra
            // default on the compared column is left alone.
            if (difference != null && difference.getReferenceValue() == null) {
                return;
            }

            //Нам не особо важно, что кастомный DefaultValue и что ожидается от диффа, выглядит красивее, если чуть чуть отличается
            if (referenceDatabase instanceof IntellijDatabase && difference != null) {
                Object referenceValue = difference.getReferenceValue();
                Object comparedValue = difference.getComparedValue();
                // Tolerated here: a FALSE reference default against no compared default, an
                // integer 0 or 1 matched against the same boolean, and any two function defaults,
                // even when their text differs.
                if (//for boolean expressions
                        (referenceValue == Boolean.FALSE && comparedValue == null)
                                || isSameBooleanExpr(referenceValue, comparedValue)
                                || ((referenceValue instanceof DatabaseFunction) && (comparedValue instanceof DatabaseFunction)) //for different expressions
                                ) {
                } else if (comparisonDatabase instanceof MySQLDatabase && referenceValue != null && referenceValue.equals("") && comparedValue == null){
                } else if ((comparisonDatabase instanceof MSSQLDatabase) &&
                            (referenceValue instanceof Boolean && (comparedValue instanceof DatabaseFunction))) {
                    // Example: reference TRUE against a function whose text contains "true" is
                    // left alone, while text such as ((1)) contains neither word and goes to
                    // super.
                    String value = ((DatabaseFunction) comparedValue).getValue();
                    if ((StringUtil.contains(value, "false") && referenceValue == Boolean.FALSE)
                            || (StringUtil.contains(value, "true") && referenceValue == Boolean.TRUE)) {
                        //same boolean value
                    } else {
                        super.handleDefaultValueDifferences(column, differences, control, changes, referenceDatabase, comparisonDatabase);
                    }
                } else if (comparisonDatabase instanceof OracleDatabase
                           && (referenceValue instanceof Boolean) && (comparedValue instanceof BigDecimal)) {
                    //Oracle boolean fix
                    Boolean referenceConverted = ((Boolean) referenceValue);
                    // Oracle returns the boolean default as a number; a value equal to BigDecimal
                    // 0 maps to false and any other value maps to true before comparing.
                    Boolean comparedConverted = comparedValue.equals(new BigDecimal(0)) ? false : true;

                    if (referenceConverted.equals(comparedConverted)) {      //Are Boolean values equal
                    } else {
                        super.handleDefaultValueDifferences(column, differences, control, changes, referenceDatabase, comparisonDatabase);
                    }
                } else if (((comparisonDatabase instanceof OracleDatabase || comparisonDatabase instanceof AbstractDb2Database)
                        && (referenceValue instanceof Timestamp))) {
                    //Смотрим в нашу дату, а она приходит как тимстэмп

                } else if (((comparisonDatabase instanceof HsqlDatabase || comparisonDatabase instanceof MySQLDatabase)
                        && (referenceValue instanceof Number) && (comparedValue instanceof DatabaseFunction))) {
                    //numeric default compared with a function default is ignored
                } else {
                    // Every combination not matched above gets the base class's default-value
                    // change.
                    super.handleDefaultValueDifferences(column, differences, control, changes, referenceDatabase, comparisonDatabase);
                }
                return;
            }
        }

        super.handleDefaultValueDifferences(column, differences, control, changes, referenceDatabase, comparisonDatabase);
    }

    @Override
    protected void handleAutoIncrementDifferences(Column column, ObjectDifferences differences, DiffOutputControl control, List<Change> changes, Database referenceDatabase, Database comparisonDatabase) {
        // Unlike the other handlers this one never calls super; only a reference value that is set
        // and not FALSE leads to a change.
        Difference difference = differences.getDifference("autoIncrement");
        if (difference != null) {
            Object referenceValue = difference.getReferenceValue();
            if (referenceValue != null && referenceValue != Boolean.FALSE) {
                // For Oracle, and for Postgres with a driver of major version 9 or lower, the add
                // is skipped and nothing is logged.
                if (isInvalidDriver(referenceDatabase, comparisonDatabase)) {
                    return;
                }

                AddAutoIncrementChange change = new AddAutoIncrementChange();
                if (control.getIncludeCatalog()) {
                    change.setCatalogName(column.getRelation().getSchema().getCatalog().getName());
                }
                if (control.getIncludeSchema()) {
                    change.setSchemaName(column.getRelation().getSchema().getName());
                }
                change.setTableName(column.getRelation().getName());
                change.setColumnName(column.getName());
                // The column type is rendered for the comparison database and must be non-null,
                // since toString is called on the factory result directly.
                change.setColumnDataType(DataTypeFactory.getInstance().from(column.getType(), comparisonDatabase).toString());

                changes.add(change);
            } else {
                // A dropped auto-increment, meaning a null or FALSE reference value, is only
                // logged and adds no change.
                Logger.getInstance(ChangedColumnChangeGenerator.class).info("ChangedColumnChangeGenerator cannot fix dropped auto increment values");
            }
        }
    }

    /**
     * Example: Oracle returns true in every case; Postgres returns true only for a driver with
     * major version 9 or lower, so 42 returns false; a missing IntellijDatabase, project or driver
     * also returns false.
     */
    private boolean isInvalidDriver(Database referenceDatabase, Database comparisonDatabase) {

        if (comparisonDatabase instanceof OracleDatabase) {
            return true;

        } else if (comparisonDatabase instanceof PostgresDatabase) {
            if (!(referenceDatabase instanceof IntellijDatabase)) {
                return false;
            }

            Project project = ((IntellijDatabase) referenceDatabase).getProject();
            if (project == null) {
                return false;
            }
            DbDriversManager dbDriversManager = DbDriversManager.getInstance(project);
            Driver postgresDriver = dbDriversManager.findDriver(project, DbType.POSTGRES);
            if (postgresDriver == null) {
                return false;
            }
            return postgresDriver.getMajorVersion() <= 9;

        } else {
            return false;
        }
    }

    /**
     * Accepts an Integer paired with a Boolean in either order; any other pair of types, including
     * two Booleans, returns false.
     */
    private boolean isSameBooleanExpr(Object referenceValue, Object comparedValue) {
        if ((referenceValue instanceof Integer) && (comparedValue instanceof Boolean)) {
            return isSameBooleanExpr(((Integer) referenceValue).intValue(), ((Boolean) comparedValue).booleanValue());
        }
        if ((comparedValue instanceof Integer) && (referenceValue instanceof Boolean)) {
            return isSameBooleanExpr(((Integer) comparedValue).intValue(), ((Boolean) referenceValue).booleanValue());
        }
        return false;
    }

    private boolean isSameBooleanExpr(int intValue, boolean boolValue) {
        // Only 0 with false and 1 with true match, so 2 with true returns false.
        return (intValue == 0 && boolValue == false) || (intValue == 1 && boolValue == true);
    }

    /**
     * Holds everything needed to rebuild one column with a new type in five steps; column is fixed
     * at construction and the other fields are filled by the caller before collectChanges.
     */
    private static class ColumnMigrator {
        private final Column column;
        private Database referenceDatabase;
        private DataType referenceDataType;
        private DataType comparedDataType;
        private String catalogName;
        private String schemaName;
        private String tableName;
        private LiquibaseGenerationContext generationContext;

        private ColumnMigrator(Column column) {
            this.column = column;
        }


        /**
         * Order matters: the temporary column must exist before the UPDATE copies data into it,
         * the old column must be dropped before the rename can reuse its name, and the warning
         * comes first so it is printed before any structure changes.
         */
        private List<Change> collectChanges() {
            List<Change> changes = new ArrayList<Change>();
            String tempColName = "TEMP_CLOB_CONVERT";
            OutputChange outputChange = new OutputChange();
            outputChange.setTarget("WARN");
            // Resolves the reference type name through the generation context for the message, so
            // that name must map to a JavaType.
            outputChange.setMessage("Cannot convert directly from "+ comparedDataType.getTypeName() +" to "+generationContext.getType(referenceDataType.getTypeName()).toLiquibaseDataType(generationContext).getTypeName()+". Instead a new column will be created and the data transferred. This may cause unexpected side effects including constraint issues and/or table locks.");
            changes.add(outputChange);

            //2. new column temp
            AddColumnChange addColumn = new AddColumnChange();
            addColumn.setCatalogName(catalogName);
            addColumn.setSchemaName(schemaName);
            addColumn.setTableName(tableName);
            // The temporary column copies the original column's config but takes the fixed name
            // and the reference type rendered through the generation context.
            AddColumnConfig addColumnConfig = new AddColumnConfig(column);
            addColumnConfig.setName(tempColName);
            addColumnConfig.setType(JavaType.render(referenceDataType, generationContext));
            List<AddColumnConfig> columns = new ArrayList<AddColumnConfig>();
            columns.add(addColumnConfig);
            addColumn.setColumns(columns);
            changes.add(addColumn);

            //3.Need Move old Data to new Temp column
            changes.add(new RawSQLChange("UPDATE " + referenceDatabase.escapeObjectName(tableName, Table.class)
                    + " SET " + tempColName +"=" + referenceDatabase.escapeObjectName(column.getName(), Column.class)));

            //4.drop old column
            DropColumnChange dropColumnChange = new DropColumnChange();
            dropColumnChange.setCatalogName(catalogName);
            dropColumnChange.setSchemaName(schemaName);
            dropColumnChange.setTableName(tableName);
            dropColumnChange.setColumnName(column.getName());
            changes.add(dropColumnChange);

            //5.rename temp column to preferred name
            RenameColumnChange renameColumnChange = new RenameColumnChange();
            renameColumnChange.setCatalogName(catalogName);
            renameColumnChange.setSchemaName(schemaName);
            renameColumnChange.setTableName(tableName);
            renameColumnChange.setOldColumnName(tempColName);
            renameColumnChange.setNewColumnName(column.getName());
            changes.add(renameColumnChange);
            return changes;
        }

    }

}
