/*
 * Describes Oracle: the default caption and "jdbc:oracle:thin:@//" prefix come from the
 * no-argument constructor. The two-argument constructor lets other captions and prefixes share the
 * "oracle" id, with no version or separators. createDbProperties passes this instance, so
 * OracleDbProperties can pick its parsing from the exact type. The type reports native time zone
 * support.
 */
package com.telsaria.ampjpb.model.dbtype;

import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbprop.OracleDbProperties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OracleType extends AbstractDbType {

    public static final String ID = "oracle";
    public static final String DRIVER_CLASS_NAME = "oracle.jdbc.OracleDriver";

    OracleType() {
        this("Oracle Database", "jdbc:oracle:thin:@//");
    }

    OracleType(@NotNull String caption, @Nullable String urlPrefix){
        super(caption, ID, urlPrefix, null, null, null);
        driverClass = DRIVER_CLASS_NAME;
    }

    @NotNull
    @Override
    public DbProperties createDbProperties() {
        return new OracleDbProperties(this);
    }

    @Override
    public boolean hasNativeTimeZoneSupport() {
        return true;
    }
}
