// Stand-in for the IntelliJ Platform's MavenGeneralSettings: offline mode and the settings file of a Maven run.
package org.jetbrains.idea.maven.project;

public class MavenGeneralSettings implements Cloneable {
    private boolean workOffline;
    private String userSettingsFile = "";

    public boolean isWorkOffline() {
        return workOffline;
    }

    public void setWorkOffline(boolean workOffline) {
        this.workOffline = workOffline;
    }

    public String getUserSettingsFile() {
        return userSettingsFile;
    }

    public void setUserSettingsFile(String userSettingsFile) {
        this.userSettingsFile = userSettingsFile == null ? "" : userSettingsFile;
    }

    @Override
    public MavenGeneralSettings clone() {
        MavenGeneralSettings copy = new MavenGeneralSettings();
        copy.workOffline = workOffline;
        copy.userSettingsFile = userSettingsFile;
        return copy;
    }
}
