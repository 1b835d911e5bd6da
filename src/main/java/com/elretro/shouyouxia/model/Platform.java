/*
 * Holds a game's platform id, name and device, filled either through its setters or copied from a
 * stored PlatformTable row; it is Serializable, and its three fields are an int and two Strings.
 */
package com.elretro.shouyouxia.model;

import com.elretro.shouyouxia.sqlite.PlatformTable;

import java.io.Serializable;

/**
 * Platform of a game. Game unwraps it, so platformId, platformName and device are keys of the
 * game JSON itself.
 */
public class Platform implements Serializable {
    private int platformId;
    private String platformName;
    private String device;

    /**
     * Declared because the copying constructor removes the default one; code that builds an empty
     * Platform and then calls the setters needs it.
     */
    public Platform() {
    }

    public Platform(PlatformTable platformTable) {
        this.platformId = platformTable.getPlatformId();
        this.platformName = platformTable.getPlatformName();
        this.device = platformTable.getDevice();
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    @Override
    public String toString() {
        // E.g. id 3, name "PC" and device "win" print as Platform{platformId=3, platformName='PC',
        // device='win'}.
        return "Platform{" +
                "platformId=" + platformId +
                ", platformName='" + platformName + '\'' +
                ", device='" + device + '\'' +
                '}';
    }
}
