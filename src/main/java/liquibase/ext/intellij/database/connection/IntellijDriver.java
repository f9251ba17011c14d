/*
 * Turns a URL into a connection over a registered generation context. connect checks the prefix
 * through acceptsURL, reads the id with getParameter, parses it as a UUID and looks up the context
 * in LiquibaseGenerationContextRegistry. The remaining methods only report fixed driver facts.
 */
package liquibase.ext.intellij.database.connection;

import com.telsaria.ampjpb.liquibase.LiquibaseGenerationContextRegistry;
import liquibase.ext.intellij.database.IntellijDatabase;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * The JDBC driver of IntellijDatabase URLs ("jpab?generationContext=&lt;id&gt;"): the connection it
 * opens reads the entity model of the generation context registered under that id.
 */
public class IntellijDriver implements Driver {

  public static final String GENERATION_CONTEXT_PROP = "generationContext";

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    // Returning null for a URL of another kind follows the Driver contract, which lets
    // DriverManager try other drivers.
    if (!acceptsURL(url)) return null;
    String contextId = getParameter(url, GENERATION_CONTEXT_PROP);
    if (contextId == null) {
      throw new SQLException("No " + GENERATION_CONTEXT_PROP + " in " + url);
    }
    try {
      return new IntellijConnection(url, LiquibaseGenerationContextRegistry.getInstance().get(UUID.fromString(contextId)));
    } catch (IllegalArgumentException | IllegalStateException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  /** The value of a query parameter of the URL, or null. */
  static String getParameter(String url, String name) {
    // Pairs after the first '?' are split on '&', and the first pair whose decoded name matches
    // wins. For example, "?x&generationContext=a+b" skips "x", which has no '=', and returns "a
    // b", because URLDecoder turns '+' into a space.
    int query = url.indexOf('?');
    if (query < 0) return null;
    for (String pair : url.substring(query + 1).split("&")) {
      // eq > 0 also skips pairs with an empty name, such as "=v".
      int eq = pair.indexOf('=');
      if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
        return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
      }
    }
    return null;
  }

  @Override
  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(IntellijDatabase.URL_PREFIX);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
