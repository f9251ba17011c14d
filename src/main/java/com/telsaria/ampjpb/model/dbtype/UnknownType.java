package com.telsaria.ampjpb.model.dbtype;

import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbprop.UnknownDbProperties;

import org.jetbrains.annotations.NotNull;

public class UnknownType extends AbstractDbType {

    private static final String ID = "unknown";

    UnknownType(){
        super("Unknown", ID, null, null, null, null);
        // The driver class is the string "unknown", not a real class name.
        driverClass = ID;
    }

    @NotNull
    @Override
    public DbProperties createDbProperties() {
        return new UnknownDbProperties();
    }
}
