/*
 * Supplies Liquibase data type names in two independent ways. findDataTypeClassByType searches all
 * project and library classes annotated with liquibase.datatype.DataTypeInfo and matches a
 * requested name, ignoring case, against each annotation's name and aliases. getAllDataTypes and
 * getAllDbTargetTypes read only the fixed DATA_TYPES table and never touch the PSI. The search
 * path runs from createDataTypeQuery, which finds the annotated classes, through
 * getTypeAndAliases, which reads each annotation. Instances come from the project service through
 * getInstance, and the class and getAllDbTargetTypes are open to overriding.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.util.QueryUtil
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.util.Query
import kotlin.jvm.JvmStatic

open class LiquibaseDataTypeManager(val project: Project) {

    /**
     * Find Liquibase dataType by all type names and aliases
     */
    fun findDataTypeClassByType(typeName: String): PsiClass? {
        // The query is null when the DataTypeInfo annotation class cannot be resolved in the
        // project, for example when Liquibase is not on the classpath; then no name can match.
        val dataTypeQuery = createDataTypeQuery() ?: return null

        // Classes are visited lazily in query order and the first match returns at once, so when
        // two classes share a name or alias, the one found first wins.
        dataTypeQuery.asSequence().forEach { curPsiDataTypeClass ->
            val dataTypeAnnotations = getTypeAndAliases(curPsiDataTypeClass) ?: return@forEach
            // The annotation name and its aliases are merged into one set, so a typeName of "INT4"
            // matches a class declaring name "int" with alias "int4".
            val allDataTypeAliases = HashSet<String>()
            allDataTypeAliases.add(dataTypeAnnotations.first)
            allDataTypeAliases.addAll(dataTypeAnnotations.second)
            if (allDataTypeAliases.any { it.equals(typeName, ignoreCase = true) }) {
                return curPsiDataTypeClass
            }
        }
        // Reached when no class matches, or when every class lacked a readable annotation name.
        return null
    }

    open fun getAllDbTargetTypes(dbType: DbType?): Set<String> {
        // The dbType argument is not read, so every database gets the same set; an unsupported
        // Liquibase setup yields an empty set.
        return if (LiquibaseHelper.getInstance(project).isLiquibaseSupported(project)) {
            // Keys and all alias sets are flattened into one set, so the "int" entry contributes
            // "int", "int4", "serial" and the rest, and any repeated string appears once.
            getAllDataTypes().run { (keys + values.flatten()).toSet() }
        } else {
            emptySet()
        }
    }

    fun getAllDataTypes(): Map<String, Set<String>> {
        return DATA_TYPES
    }

    /**
     * Extract Liquibase dataType names and class aliases from class definition
     *
     * @return dataTypeName and dataTypeClassNames
     */
    private fun getTypeAndAliases(dataTypeClass: PsiClass): Pair<String, Collection<String>>? {
        // Returning null here makes findDataTypeClassByType skip this class; a class needs both
        // the annotation and its name attribute to take part in matching.
        val dataTypeAnnotation = dataTypeClass.getAnnotation(DATA_TYPE_INFO_FQN)
            ?: return null
        val dataTypeName = AnnotationUtil.getDeclaredStringAttributeValue(dataTypeAnnotation, NAME)
            ?: return null
        // Aliases are optional: when none are declared, the match relies only on the name.
        val dataTypeAliases = StudioAnnotationUtil.getArrayAttributeValue(dataTypeAnnotation, ALIASES)

        return Pair(dataTypeName, dataTypeAliases)
    }

    /**
     * Resolve all annotated Liquibase type information fqn ([DATA_TYPE_INFO_FQN]) classes
     */
    private fun createDataTypeQuery(): Query<PsiClass>? {
        val entitySearch = JavaPsiFacade.getInstance(project)
        val scope = GlobalSearchScope.allScope(project)
        // The search scope covers project and library classes, which is where Liquibase's own type
        // classes are found.
        val pc = entitySearch.findClass(DATA_TYPE_INFO_FQN, scope) ?: return null
        // Finds every PsiClass carrying the DataTypeInfo annotation in the same scope.
        val dataTypeQuery: Query<PsiClass> = AnnotatedElementsSearch.searchElements(pc, scope, PsiClass::class.java)
        return QueryUtil.uniqueByFqn(dataTypeQuery)
    }

    companion object {
        /**
         * Used both to resolve the annotation class and to read the annotation from each data type
         * class.
         */
        const val DATA_TYPE_INFO_FQN = "liquibase.datatype.DataTypeInfo"
        internal const val NAME = "name"
        internal const val ALIASES = "aliases"

        @JvmStatic
        fun getInstance(project: Project): LiquibaseDataTypeManager =
            project.getService(LiquibaseDataTypeManager::class.java)

        /**
         * Keys are canonical Liquibase type names and values are their aliases: java.sql.Types
         * constants, Java class names and vendor spellings. An empty set, as for "mediumint",
         * means the key is its only name. Unlike findDataTypeClassByType, lookups on this map are
         * case-sensitive.
         */
        val DATA_TYPES: Map<String, Set<String>> = mapOf(
            "xml" to setOf("xmltype", "java.sql.Types.SQLXML"),
            "time" to setOf("java.sql.Types.TIME", "java.sql.Time", "timetz"),
            "mediumint" to setOf<String>(),
            "double" to setOf("java.lang.Double", "java.sql.Types.DOUBLE"),
            "int" to setOf(
                "int4",
                "serial",
                "integer",
                "java.sql.Types.INTEGER",
                "java.lang.Integer",
                "serial4"
            ),
            "date" to setOf("java.sql.Types.DATE", "java.sql.Date"),
            "smallint" to setOf("int2", "java.sql.Types.SMALLINT"),
            "function" to setOf("liquibase.statement.DatabaseFunction"),
            "decimal" to setOf("java.math.BigDecimal", "java.sql.Types.DECIMAL"),
            "nvarchar" to setOf("java.sql.Types.NVARCHAR", "nvarchar2", "national"),
            "timestamp" to setOf(
                "java.sql.Types.TIMESTAMP_WITH_TIMEZONE",
                "java.sql.Timestamp",
                "java.sql.Types.TIMESTAMP",
                "timestamptz"
            ),
            "datetime" to setOf(
                "java.util.Date",
                "smalldatetime",
                "datetime2",
                "java.sql.Types.DATETIME"
            ),
            "nchar" to setOf("nchar2", "java.sql.Types.NCHAR"),
            "blob" to setOf(
                "java.sql.Types.LONGVARBINARY",
                "varbinary",
                "image",
                "java.sql.Types.LONGBLOB",
                "longvarbinary",
                "binary",
                "longblob",
                "java.sql.Types.BLOB",
                "tinyblob",
                "java.sql.Types.VARBINARY",
                "java.sql.Types.BINARY",
                "mediumblob"
            ),
            "tinyint" to setOf("java.sql.Types.TINYINT"),
            "uuid" to setOf("uniqueidentifier", "java.util.UUID"),
            "boolean" to setOf(
                "java.sql.Types.BOOLEAN",
                "bool",
                "java.lang.Boolean",
                "bit"
            ),
            "char" to setOf("java.sql.Types.CHAR", "bpchar"),
            "varchar" to setOf(
                "varchar2",
                "character varying",
                "java.sql.Types.VARCHAR",
                "java.lang.String"
            ),
            "number" to setOf("numeric", "java.sql.Types.NUMERIC"),
            "currency" to setOf("money", "smallmoney"),
            "bigint" to setOf(
                "integer8",
                "java.lang.Long",
                "bigserial",
                "int8",
                "serial8",
                "java.sql.Types.BIGINT",
                "java.math.BigInteger"
            ),
            "clob" to setOf(
                "longtext",
                "java.sql.Types.LONGNVARCHAR",
                "java.sql.Types.NCLOB",
                "mediumtext",
                "longnvarchar",
                "nclob",
                "tinytext",
                "java.sql.Types.LONGVARCHAR",
                "text",
                "longvarchar",
                "java.sql.Types.CLOB",
                "ntext"
            ),
            "float" to setOf(
                "java.lang.Float",
                "java.sql.Types.FLOAT",
                "java.sql.Types.REAL",
                "real"
            )
        )
    }
}
