/*
 * Mirrors Platform models as rows of an ActiveAndroid table and offers static queries over them. A
 * row is built from a Platform and later refreshed with updatePlatform. Lookups go by the
 * platform_id column, and isEmpty tells the game loader whether platform data still has to be read
 * in.
 */
package com.elretro.shouyouxia.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.elretro.shouyouxia.model.Platform;

import java.util.List;

@Table(name = "PlatformTable")
public class PlatformTable extends Model {

    @Column(name = "platform_id")
    private int platformId;

    @Column(name = "platform_name")
    private String platformName;

    @Column(name = "device")
    private String device;


    /**
     * ActiveAndroid creates instances through this no-argument constructor when it turns query
     * results into objects, so it has to stay.
     */
    public PlatformTable() {

    }

    public PlatformTable(Platform platform) {
        this.platformId = platform.getPlatformId();
        this.platformName = platform.getPlatformName();
        this.device = platform.getDevice();
    }


    /**
     * Leaves platformId unchanged, because that is the value platformTable finds rows by.
     */
    public void updatePlatform(Platform platform) {
        this.platformName = platform.getPlatformName();
        this.device = platform.getDevice();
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


    /**
     * Returns the first row whose platform_id matches, or null when there is none.
     */
    public static PlatformTable platformTable(int platformId) {
        return new Select().from(PlatformTable.class).where("platform_id = ?", platformId).executeSingle();
    }


    static List<PlatformTable> otherPlatforms() {
        // In SQL, <> never matches NULL, so rows with no device are excluded together with the
        // Android ones.
        return new Select().from(PlatformTable.class).where("device <> ?", "Android").execute();
    }

    /**
     * Counts rows rather than loading them; InitiateGamesTask reads platform.xml only while this
     * returns true.
     */
    public static boolean isEmpty() {
        int count = new Select().from(PlatformTable.class).count();
        return (count == 0);
    }

    @Override
    public String toString() {
        return "PlatformTable{" + "platformId=" + platformId + ", platformName='" + platformName + '\'' + ", " +
                "device='" + device + '\'' + '}';
    }
}
