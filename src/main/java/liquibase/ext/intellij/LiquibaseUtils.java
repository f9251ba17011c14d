/*
 * Maps Liquibase database objects back to project entities. getTables turns an object into the
 * tables it touches. findEntity and getEntityType look each table name up through
 * DomainEntitySearch and keep the first usable hit. The getIntellijDatabase overloads pick the
 * IntelliJ-backed Database out of several databases or out of a snapshot.
 */
package liquibase.ext.intellij;

import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.pojo.DomainEntitySearch;
import com.telsaria.ampjpb.pojo.DomainEntityType;
import com.telsaria.ampjpb.pojo.PojoBeanUtils;
import com.telsaria.ampjpb.util.EntityUtil;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.Index;
import liquibase.structure.core.PrimaryKey;
import liquibase.structure.core.Relation;
import liquibase.structure.core.UniqueConstraint;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LiquibaseUtils {

  @Nullable
  public static IntellijDatabase getIntellijDatabase(@NotNull Database... databases) {
    // Skips any IntellijDatabase whose connection is not a JdbcConnection, such as an offline one,
    // and returns null when no argument qualifies.
    return StreamEx.of(databases)
            .select(IntellijDatabase.class)
            .findFirst(intellijDatabase -> intellijDatabase.getConnection() instanceof JdbcConnection)
            .orElse(null);
  }

  @Nullable
  public static IntellijDatabase getIntellijDatabase(@NotNull DatabaseSnapshot snapshot) {
    Database database = snapshot.getDatabase();
    // A snapshot taken from any other kind of database gives null.
    return (database instanceof IntellijDatabase) ? (IntellijDatabase) database : null;
  }

  /**
   * Any other object type, or null, yields an empty list, so both lookups below return null for
   * it.
   */
  public static List<Relation> getTables(DatabaseObject object) {
    if (object instanceof ForeignKey) {
      // The referencing table comes first, so an entity mapped to it is preferred over one mapped
      // to the referenced table.
      return Arrays.asList(((ForeignKey) object).getForeignKeyTable(), ((ForeignKey) object).getPrimaryKeyTable());
    } else if (object instanceof Column) {
      return Arrays.asList(((Column) object).getRelation());
    } else if (object instanceof Relation) {
      return Collections.singletonList((Relation) object);
    } else if (object instanceof Index) {
      return Arrays.asList(((Index) object).getRelation());
    } else if (object instanceof PrimaryKey) {
      return Arrays.asList(((PrimaryKey) object).getTable());
    } else if (object instanceof UniqueConstraint) {
      return Arrays.asList(((UniqueConstraint) object).getRelation());
    } else {
      return Collections.emptyList();
    }
  }

  @Nullable
  public static Entity findEntity(Project project, DatabaseObject object) {
    DomainEntitySearch entitySearch = DomainEntitySearch.getInstance(project);
    // Tables are tried in getTables order: for a foreign key from orders to customers, orders is
    // searched first, and customers is searched only if orders maps to no specific entity.
    return getTables(object).stream()
            .map(table -> entitySearch.findByTableName(table.getName(), EntitySearch.SearchScope.ALL))
            .map(EntityUtil::toSpecificEntity)
            .filter(Objects::nonNull)
            .findFirst().orElse(null);
  }

  @Nullable
  public static DomainEntityType getEntityType(Project project, DatabaseObject object) {
    DomainEntitySearch entitySearch = DomainEntitySearch.getInstance(project);
    // Same search as findEntity, but each hit is reduced to its domain type, and a null type falls
    // through to the next table.
    return getTables(object).stream()
            .map(table -> entitySearch.findByTableName(table.getName(), EntitySearch.SearchScope.ALL))
            .map(PojoBeanUtils.Companion::getDomainType)
            .filter(Objects::nonNull)
            .findFirst().orElse(null);
  }
}
