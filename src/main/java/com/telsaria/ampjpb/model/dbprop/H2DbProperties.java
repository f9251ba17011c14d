/*
 * H2 preset with an in-memory default URL and user "sa". setUrl keeps only the name after the
 * prefix. prepareForPluginUse turns a URL of the form prefix + "file:./path;props" into an
 * absolute file path under the project directory and returns it as a new instance, leaving this
 * one unchanged.
 */
package com.telsaria.ampjpb.model.dbprop;

import com.telsaria.ampjpb.model.dbtype.DbType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

public class H2DbProperties extends DbProperties {

    public H2DbProperties() {
        dbType = DbType.H2;
        user = "sa";
        url = getUrlPrefix() + "mem:testdb;DB_CLOSE_DELAY=-1;DB_CLOSE_ON_EXIT=FALSE";
    }

    @Override
    public DbProperties setUrl(@NotNull String address, @NotNull String dbName, @NotNull String connectionParams) {
        // Address and parameters are ignored. For example, dbName "shop" gives prefix + "shop".
        url = getUrlPrefix() + dbName;
        return this;
    }

    @NotNull
    public DbProperties prepareForPluginUse(@NotNull Project project) {
        VirtualFile rootProjectPath = ProjectUtil.guessProjectDir(project);
        // The original instance is returned whenever the project directory is unknown, the URL or
        // prefix is null, or the URL is not in the relative form.
        if (rootProjectPath == null) {
            return this;
        }
        String urlPrefix = getUrlPrefix();
        if (url == null || urlPrefix == null) {
            return this;
        }

        String relativeUrlPrefix = urlPrefix + "file:./";
        String afterPrefixUrl = StringUtil.substringAfter(url, relativeUrlPrefix);

        if(afterPrefixUrl == null) {
            //there are no prefix relative part. It is absolute url
            return this;
        }
        // For example, prefix + "file:./data/app;MODE=X" gives relativePath "data/app" and
        // urlProps "MODE=X", which become prefix + "file:" + root/data/app + ";MODE=X". A URL
        // without ';' keeps the whole remainder as the path.
        String relativePath = StringUtil.substringBefore(afterPrefixUrl, ";");
        String urlProps = null;
        if (relativePath == null) {
            relativePath = afterPrefixUrl;
        } else {
            urlProps = StringUtil.substringAfter(afterPrefixUrl, ";");
        }

        String rootPath = rootProjectPath.getPath();

        Path absoluteFile = Paths.get(rootPath, relativePath);
        String newUrl = urlPrefix + "file:" + absoluteFile;
        if(urlProps != null) {
            newUrl += ";" + urlProps;
        }

        // The user and password are copied to a new object, so the caller's settings keep their
        // relative URL.
        H2DbProperties absolutePathProperties = new H2DbProperties();
        absolutePathProperties.setUrl(newUrl);
        absolutePathProperties.setUser(getUser());
        absolutePathProperties.setPassword(getPassword());
        return absolutePathProperties;
    }
}
