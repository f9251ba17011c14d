/*
 * Serves as a JDBC connection whose data comes from a generation context instead of a server.
 * IntellijDriver.connect builds one from the URL and the context it looked up. The getters pass on
 * the context's project, its main database type and the generator for that type. getMetaData
 * answers Liquibase's questions through a dynamic proxy. The JDBC state setters only store values
 * that their getters echo back. Every operation that would run SQL or build server-side objects
 * throws through noStatements, and close or abort only set the flag that isClosed and isValid
 * report.
 */
package liquibase.ext.intellij.database.connection;

import com.telsaria.ampjpb.db.ddl.LiquibaseGenerator;
import com.telsaria.ampjpb.liquibase.LiquibaseGenerationContext;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.intellij.openapi.project.Project;

import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The JDBC connection behind an IntellijDatabase: no server, only the project's entity model as one
 * generation context maps it to its main database type. Liquibase reads the model through the
 * snapshot generators; statements cannot be run on it.
 */
public class IntellijConnection implements Connection {

  /**
   * Returned as the metadata's product name, so Liquibase sees this string in place of a real
   * database product.
   */
  public static final String PRODUCT_NAME = "Intellij Psi Class Metadata";

  private final String url;
  private final LiquibaseGenerationContext generationContext;
  /**
   * Starts true, as JDBC requires of a new connection; setAutoCommit only stores the flag, since
   * no statement ever runs.
   */
  private boolean autoCommit = true;
  private boolean readOnly;
  private boolean closed;
  private String catalog;
  private String schema;
  /**
   * Isolation and holdability start at these constants and change only when their setters store a
   * new value.
   */
  private int transactionIsolation = TRANSACTION_NONE;
  private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
  /**
   * Shared as is: getTypeMap returns this map and setTypeMap keeps the caller's map, so changes on
   * either side show on the other.
   */
  private Map<String, Class<?>> typeMap = new HashMap<>();
  /**
   * getClientInfo() returns this same object, so changes made through it act on the connection's
   * own info.
   */
  private final Properties clientInfo = new Properties();

  public IntellijConnection(String url, LiquibaseGenerationContext generationContext) {
    this.url = url;
    this.generationContext = generationContext;
  }

  public LiquibaseGenerationContext getGenerationContext() {
    return generationContext;
  }

  public Project getProject() {
    return generationContext.getProject();
  }

  public DbType getDbType() {
    return generationContext.getMainDbType();
  }

  /**
   * Asks the context for the generator of getDbType, so the generator and the reported type both
   * follow the context's main type at the time of the call.
   */
  public LiquibaseGenerator getLiquibaseGenerator() {
    return generationContext.getGenerator(getDbType());
  }

  public String getUrl() {
    return url;
  }

  /**
   * One message covers every operation that would need a server: statements, calls, savepoints,
   * LOBs, arrays and structs. SQLFeatureNotSupportedException extends SQLException, so the
   * declared throws clauses still hold.
   */
  private SQLException noStatements() {
    return new SQLFeatureNotSupportedException("The entity model connection runs no statements");
  }

  @Override
  public Statement createStatement() throws SQLException {
    throw noStatements();
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    throw noStatements();
  }

  @Override
  public CallableStatement prepareCall(String sql) throws SQLException {
    throw noStatements();
  }

  @Override
  public String nativeSQL(String sql) {
    // Passes the SQL through unchanged, since there is no dialect to translate it into.
    return sql;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) {
    this.autoCommit = autoCommit;
  }

  @Override
  public boolean getAutoCommit() {
    return autoCommit;
  }

  /**
   * There is nothing to commit or roll back, because every method that could change data throws
   * first.
   */
  @Override
  public void commit() {
  }

  @Override
  public void rollback() {
  }

  @Override
  public void close() {
    // Only sets the flag; the generation context stays reachable through the getters afterwards.
    closed = true;
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  /**
   * Answers what Liquibase asks of the metadata (URL, product, versions, user); everything else is
   * empty.
   */
  @Override
  public DatabaseMetaData getMetaData() {
    // Each call builds a new proxy. The handler answers by method name first, then by return type.
    return (DatabaseMetaData) Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(), new Class<?>[]{DatabaseMetaData.class},
            (proxy, method, args) -> {
              switch (method.getName()) {
                case "getURL": return url;
                // Inside the lambda, this is the enclosing connection, not the proxy.
                case "getConnection": return this;
                case "getDatabaseProductName": return PRODUCT_NAME;
                case "getDatabaseProductVersion": return "1.0";
                case "getDriverName": return IntellijDriver.class.getName();
                case "getDriverVersion": return "1.0";
                case "getUserName": return null;
                case "toString": return "DatabaseMetaData of " + url;
                // hashCode and equals use identity, so metadata objects from two separate calls
                // are never equal.
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
              }
              Class<?> type = method.getReturnType();
              if (type == boolean.class) return false;
              // Major versions report 1 and every other int getter reports 0, which matches the
              // "1.0" strings above; for example, getDatabaseMinorVersion gives 0.
              if (type == int.class) return "getDatabaseMajorVersion".equals(method.getName()) || "getDriverMajorVersion".equals(method.getName()) ? 1 : 0;
              if (type == long.class) return 0L;
              // Other String getters give an empty string, and any other reference type, such as a
              // ResultSet, gives null.
              if (type == String.class) return "";
              return null;
            });
  }

  @Override
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  @Override
  public boolean isReadOnly() {
    return readOnly;
  }

  @Override
  public void setCatalog(String catalog) {
    this.catalog = catalog;
  }

  @Override
  public String getCatalog() {
    return catalog;
  }

  @Override
  public void setTransactionIsolation(int level) {
    this.transactionIsolation = level;
  }

  @Override
  public int getTransactionIsolation() {
    return transactionIsolation;
  }

  @Override
  public SQLWarning getWarnings() {
    // No warnings are ever collected, so the result is always null.
    return null;
  }

  @Override
  public void clearWarnings() {
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    throw noStatements();
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    throw noStatements();
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    throw noStatements();
  }

  @Override
  public Map<String, Class<?>> getTypeMap() {
    return typeMap;
  }

  @Override
  public void setTypeMap(Map<String, Class<?>> map) {
    this.typeMap = map;
  }

  @Override
  public void setHoldability(int holdability) {
    this.holdability = holdability;
  }

  @Override
  public int getHoldability() {
    return holdability;
  }

  @Override
  public Savepoint setSavepoint() throws SQLException {
    throw noStatements();
  }

  @Override
  public Savepoint setSavepoint(String name) throws SQLException {
    throw noStatements();
  }

  /**
   * Savepoints can never be created, so rolling back to one or releasing one does nothing.
   */
  @Override
  public void rollback(Savepoint savepoint) {
  }

  @Override
  public void releaseSavepoint(Savepoint savepoint) {
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    throw noStatements();
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    throw noStatements();
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    throw noStatements();
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    throw noStatements();
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    throw noStatements();
  }

  @Override
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    throw noStatements();
  }

  @Override
  public Clob createClob() throws SQLException {
    throw noStatements();
  }

  @Override
  public Blob createBlob() throws SQLException {
    throw noStatements();
  }

  @Override
  public NClob createNClob() throws SQLException {
    throw noStatements();
  }

  @Override
  public SQLXML createSQLXML() throws SQLException {
    throw noStatements();
  }

  @Override
  public boolean isValid(int timeout) {
    // The timeout is ignored: there is nothing to reach, so the result depends only on whether
    // close or abort has run.
    return !closed;
  }

  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    clientInfo.setProperty(name, value);
  }

  @Override
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    // Replaces rather than merges, so keys missing from properties are dropped.
    clientInfo.clear();
    clientInfo.putAll(properties);
  }

  @Override
  public String getClientInfo(String name) {
    return clientInfo.getProperty(name);
  }

  @Override
  public Properties getClientInfo() {
    return clientInfo;
  }

  @Override
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw noStatements();
  }

  @Override
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw noStatements();
  }

  @Override
  public void setSchema(String schema) {
    this.schema = schema;
  }

  @Override
  public String getSchema() {
    return schema;
  }

  @Override
  public void abort(Executor executor) {
    // Marks the connection closed at once and never uses the executor.
    closed = true;
  }

  @Override
  public void setNetworkTimeout(Executor executor, int milliseconds) {
  }

  @Override
  public int getNetworkTimeout() {
    // 0 is the JDBC value for no timeout; setNetworkTimeout stores nothing, so this never changes.
    return 0;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Only this object unwraps: unwrap(Connection.class) or unwrap(IntellijConnection.class)
    // returns this, and any other interface throws.
    if (iface.isInstance(this)) return (T) this;
    throw new SQLException("Not a wrapper of " + iface.getName());
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) {
    return iface.isInstance(this);
  }
}
