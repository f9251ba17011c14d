package com.telsaria.ampjpb.model.dbtype;

import com.google.common.base.Objects;
import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbprop.MySqlDbProperties;

import org.jetbrains.annotations.NotNull;

public class MysqlType extends AbstractDbType {

    public static final String ID = "mysql";
    public static final String DRIVER_CLASS_NAME = "com.mysql.cj.jdbc.Driver";

    MysqlType() {
        this("MySQL", DRIVER_CLASS_NAME);
    }

    public MysqlType(@NotNull String caption, @NotNull String driverClass) {
        super(caption, ID, "jdbc:mysql://", null, "?", "&");
        this.driverClass = driverClass;
    }

    @NotNull
    @Override
    public DbProperties createDbProperties() {
        return new MySqlDbProperties();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Accepts any DbType, not only MysqlType, and compares through its getters.
        if (!(o instanceof DbType)) return false;
        DbType dbType = (DbType) o;
        return Objects.equal(caption, dbType.getCaption()) &&
                Objects.equal(id, dbType.getId()) &&
                Objects.equal(dbmsVersion, dbType.getDbmsVersion());
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects get equal hash codes.
        return Objects.hashCode(caption, id, dbmsVersion);
    }
}
