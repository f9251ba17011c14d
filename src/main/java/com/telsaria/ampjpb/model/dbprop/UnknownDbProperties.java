package com.telsaria.ampjpb.model.dbprop;

import com.telsaria.ampjpb.model.dbtype.DbType;

public class UnknownDbProperties extends DbProperties {
    public UnknownDbProperties(){
        this.dbType = DbType.UNKNOWN;
        setUrl("localhost", "db", "");
    }

    /**
     * Gives the unknown type a URL prefix, since the type itself has a null urlPrefix.
     */
    @Override
    public String getUrlPrefix() {
        return "jdbc:unknown://";
    }
}
