package com.telsaria.ampjpb.model.dbtype;

import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbprop.MssqlJtdsDbProperties;

import org.jetbrains.annotations.NotNull;

public class MssqlJtdsType extends MssqlType {

    public static final String DRIVER_CLASS_NAME = "net.sourceforge.jtds.jdbc.Driver";

    MssqlJtdsType() {
        super("Microsoft SQL Server 2005", ID, "jdbc:jtds:sqlserver://", "2005");
        // Must follow super(), because MssqlType's constructor has just set the Microsoft driver
        // class.
        driverClass = DRIVER_CLASS_NAME;
    }

    @NotNull
    @Override
    public DbProperties createDbProperties() {
        return new MssqlJtdsDbProperties(this);
    }
}
