/*
 * A Liquibase database that describes the project's model rather than a live server, selected by
 * "jpab" URLs. It runs in one of two modes. In the first, a JDBC connection wraps an
 * IntellijConnection that supplies project, type, generator and entities. In the second, an
 * offline connection's URL names a database type and a snapshot file, from which setConnection
 * derives offlineProject and offlineDbType. Getters prefer the live connection and fall back to
 * the offline fields, while entity and schema queries go through the project's
 * IntellijDatabaseManager and PhysicalNamingStrategy.
 */
package liquibase.ext.intellij.database;

import com.telsaria.ampjpb.db.ddl.LiquibaseGenerator;
import com.telsaria.ampjpb.liquibase.IntellijDatabaseManager;
import com.telsaria.ampjpb.liquibase.JpaLiquibaseGenerationContext;
import com.telsaria.ampjpb.liquibase.LiquibaseGenerationContext;
import com.telsaria.ampjpb.liquibase.LiquibaseModelObjectFactory;
import com.telsaria.ampjpb.liquibase.LiquibaseModelObjectFactoryBean;
import com.telsaria.ampjpb.liquibase.StubLiquibaseModelObjectFactory;
import com.telsaria.ampjpb.liquibase.action.DiffScope;
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.telsaria.ampjpb.model.dbtype.MysqlType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import liquibase.database.AbstractJdbcDatabase;
import liquibase.database.DatabaseConnection;
import liquibase.database.OfflineConnection;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.ext.intellij.database.connection.IntellijConnection;
import liquibase.ext.intellij.database.connection.IntellijDriver;
import liquibase.structure.core.Schema;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntellijDatabase extends AbstractJdbcDatabase {

  public static final String PERSISTENCE_UNIT_PROP = "persistenceUnit";

  public static final String SHORT_NAME = "intellijPsiClass";

  public static final String DEFAULT_SCHEMA = "JPA_BUDDY";

  public static final String URL_PREFIX = "jpab";

  /**
   * Set to true in setConnection only for MySQL-family and MariaDB types, and reported by
   * createsIndexesForForeignKeys.
   */
  private boolean indexesForForeignKeys = false;

  /**
   * Both offline fields are set together, and only when an offline URL names a known type and a
   * snapshot inside an open project.
   */
  private Project offlineProject;

  private DbType offlineDbType;

  /**
   * Catalog and schema default to DEFAULT_SCHEMA and are kept out of generated output, so changes
   * do not name this placeholder schema.
   */
  public IntellijDatabase() {
    setDefaultCatalogName(DEFAULT_SCHEMA);
    setDefaultSchemaName(DEFAULT_SCHEMA);
    setOutputDefaultSchema(false);
    setOutputDefaultCatalog(false);
  }

  @Override
  public boolean requiresPassword() {
    return false;
  }

  @Override
  public boolean requiresUsername() {
    return false;
  }

  @Override
  public String getDefaultDriver(String url) {
    // Accepts any URL with the prefix, while isCorrectDatabaseImplementation requires it to begin
    // with "jpab?".
    if (url.startsWith(URL_PREFIX)) {
      return IntellijDriver.class.getName();
    }
    return null;
  }

  @Override
  public int getPriority() {
    return 1;
  }

  @Override
  public void setConnection(DatabaseConnection conn) {
    // The parent stores the connection first, because getIntellijConnection reads it back through
    // getConnection.
    super.setConnection(conn);
    if (conn instanceof JdbcConnection) {
      IntellijConnection intellijConnection = getIntellijConnection();
      if (null != intellijConnection) {
        DbType dbType = intellijConnection.getDbType();
        if (dbType instanceof MysqlType || dbType == DbType.MARIA) {
          indexesForForeignKeys = true;
        }
      }
    } else if (conn instanceof OfflineConnection) {
      tryParseOfflineConnection((OfflineConnection) conn);
    }
  }

  public LiquibaseGenerationContext getGenerationContext() {
    IntellijConnection intellijConnection = getIntellijConnection();
    return (intellijConnection != null) ? intellijConnection.getGenerationContext() : null;
  }

  private void tryParseOfflineConnection(OfflineConnection offlineConnection) {
    // Both fields are cleared up front, so a failed or partial parse leaves no stale project from
    // an earlier connection.
    offlineProject = null;
    offlineDbType = null;
    String url = offlineConnection.getURL();
    if (StringUtil.isEmpty(url)) return;
    // For example, "offline:mysql?snapshot=%2Ftmp%2Fs.json" gives group 1 "mysql" and group 2
    // "snapshot=%2Ftmp%2Fs.json"; the question mark and the parameters are optional.
    Matcher matcher = Pattern.compile("offline:(\\w+)\\??(.*)").matcher(url);
    if (!matcher.matches()) return;
    String databaseShortName = matcher.group(1).toLowerCase();
    if (StringUtil.isEmpty(databaseShortName)) return;
    // The lowercased short name is compared with each main type's Liquibase dbms name; with no
    // match the parse ends with both fields null.
    DbType foundDbType = StreamEx.of(DbType.getUniqueMainTypes())
            .findFirst(dbType -> dbType.getLiquibaseDbms().equals(databaseShortName))
            .orElse(null);
    if (foundDbType == null) return;
    String params = StringUtils.trimToNull(matcher.group(2));
    // A URL without parameters, such as "offline:mysql", stops here with no offline project.
    if (params == null) return;
    String[] keyValues = params.split("&");
    for (String param : keyValues) {
      String[] split = param.split("=");
      try {
        // Keys and values are URL-decoded as UTF-8, so %2Ftmp%2Fs.json becomes /tmp/s.json.
        String key = URLDecoder.decode(split[0], "UTF-8");
        String value = URLDecoder.decode(split[1], "UTF-8");
        if ("snapshot".equals(key)) {
          // pick the open project that contains the snapshot file
          Project defaultProject = StreamEx.of(ProjectManager.getInstance().getOpenProjects()).findFirst(prj -> {
            VirtualFile projectVf = ProjectUtil.guessProjectDir(prj);
            if (projectVf == null) return false;
            VirtualFile snapshotVf = VfsUtil.findFileByIoFile(new File(value), false);
            return snapshotVf != null && VfsUtil.isAncestor(projectVf, snapshotVf, true);
          }).orElse(null);
          if (defaultProject != null) {
            offlineProject = defaultProject;
            offlineDbType = foundDbType;
          }
        }
      } catch (UnsupportedEncodingException e) {
        return;
      }
    }
  }

  @Nullable
  public IntellijConnection getIntellijConnection() {
    DatabaseConnection connection = getConnection();
    // Any JdbcConnection here is expected to wrap an IntellijConnection; the cast throws for
    // anything else.
    return (connection instanceof JdbcConnection) ? (IntellijConnection) ((JdbcConnection) connection).getUnderlyingConnection() : null;
  }

  @Override
  public boolean createsIndexesForForeignKeys() {
    return indexesForForeignKeys;
  }

  @Override
  public Integer getDefaultPort() {
    return 0;
  }

  @Override
  public boolean supportsInitiallyDeferrableColumns() {
    return false;
  }

  @Override
  public boolean supportsTablespaces() {
    return false;
  }

  @Override
  protected String getConnectionCatalogName() throws DatabaseException {
    return getDefaultCatalogName();
  }

  @Override
  protected String getConnectionSchemaName() {
    return getDefaultSchemaName();
  }

  /**
   * Always returns DEFAULT_SCHEMA whatever the setters stored, and the connection schema and
   * catalog names resolve to it too.
   */
  @Override
  public String getDefaultSchemaName() {
    return DEFAULT_SCHEMA;
  }

  @Override
  public String getDefaultCatalogName() {
    return DEFAULT_SCHEMA;
  }

  @Override
  public boolean isSafeToRunUpdate() throws DatabaseException {
    return true;
  }

  @Override
  public boolean isCaseSensitive() {
    return false;
  }

  @Override
  public boolean supportsSchemas() {
    return true;
  }

  @Override
  public boolean supportsCatalogs() {
    return true;
  }

  @Override
  protected String getDefaultDatabaseProductName() {
    return "Intellij Psi Class Metadata";
  }

  @Override
  public boolean isCorrectDatabaseImplementation(DatabaseConnection conn) throws DatabaseException {
    return conn.getURL().startsWith("jpab?");
  }

  @Override
  public String getShortName() {
    return SHORT_NAME;
  }

  public Project getProject() {
    IntellijConnection intellijConnection = getIntellijConnection();
    // An offline database has no IntellijConnection, so the project comes from the snapshot match
    // and may be null.
    return (intellijConnection != null) ? intellijConnection.getProject() : offlineProject;
  }

  @Nullable
  public LiquibaseGenerator getLiquibaseGenerator() {
    IntellijConnection intellijConnection = getIntellijConnection();
    if (intellijConnection != null) {
      return intellijConnection.getLiquibaseGenerator();
    } else if (offlineDbType != null && offlineProject != null) {
      return new JpaLiquibaseGenerationContext(offlineProject, offlineDbType, Collections.emptyList(), null, DiffScope.AllPlaces.INSTANCE, null)
              .getGenerator(offlineDbType);
    }
    return null;
  }

  public DbType getDbType() {
    IntellijConnection intellijConnection = getIntellijConnection();
    if (intellijConnection != null) {
      return intellijConnection.getDbType();
    }
    return offlineDbType;
  }

  @Nullable
  public IntellijDatabaseManager getManager() {
    Project project = getProject();
    return (project == null) ? null : IntellijDatabaseManager.getInstance(project);
  }

  @NotNull
  public LiquibaseModelObjectFactory getDbObjectFactory() {
    Project project = getProject();
    // Without a project a stub factory is returned, so callers always get a non-null factory.
    return (project == null) ? StubLiquibaseModelObjectFactory.INSTANCE : LiquibaseModelObjectFactoryBean.getInstance(project);
  }

  @Nullable
  public Entity findEntityByTableName(@NotNull String tableName) {
    IntellijConnection intellijConnection = getIntellijConnection();
    IntellijDatabaseManager manager = getManager();
    // Needs both a live connection and a manager, so an offline database always gets null here.
    return (intellijConnection != null && manager != null) ? manager.findEntityByTableName(intellijConnection, tableName) : null;
  }

  public List<Entity> getEntitiesToProcess() {
    IntellijConnection intellijConnection = getIntellijConnection();
    IntellijDatabaseManager manager = getManager();
    // For the same reason an offline database gets an empty list.
    return (intellijConnection != null && manager != null) ? manager.collectEntitiesToProcess(intellijConnection) : Collections.emptyList();
  }

  public Collection<String> getAllSchemaNames() {
    Project project = getProject();
    if (project == null) return Collections.emptyList();
    List<Entity> entities = getEntitiesToProcess();
    // Entities without a schema are dropped and the rest pass through the naming strategy; the
    // LinkedHashSet removes duplicates but keeps first-seen order.
    return StreamEx.of(entities)
            .map(Entity::getSchema)
            .filter(StringUtil::isNotEmpty)
            .map(s -> PhysicalNamingStrategy.getInstance(project).toSchemaName(s))
            .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  public List<Entity> getEntitiesToProcess(@NotNull Schema schema) {
    String schemaName = schema.getName();
    PhysicalNamingStrategy physicalNamingStrategy = PhysicalNamingStrategy.getInstance(getProject());
    return StreamEx.of(getEntitiesToProcess())
            .filter(entity -> {
              String entitySchema = entity.getSchema();
              // An entity without a schema belongs to the default schema, so it matches when
              // schemaName is DEFAULT_SCHEMA or empty; otherwise the naming strategy decides.
              return StringUtil.isEmpty(entitySchema)
                      ? DEFAULT_SCHEMA.equals(schemaName) || StringUtil.isEmpty(schemaName)
                      : physicalNamingStrategy.compareSchema(entitySchema, schemaName);
            }).toList();
  }
}
