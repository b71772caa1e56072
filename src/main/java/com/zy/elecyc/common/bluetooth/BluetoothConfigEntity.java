/*
 * Serializable bean holding one value per vehicle setting or reading, each reachable through a
 * plain getter and setter with no validation. Every field here also exists under the same name in
 * BluetoothStatusEntity, which adds acc, isBind, lock, alarmMute, classical and isAuto. Primitive
 * int fields read as 0 until set, while the Integer ones read as null, so a null marks a value
 * never assigned. With no serialVersionUID declared, adding, removing or retyping a field changes
 * the computed one, so previously serialized instances no longer deserialize.
 */
package com.zy.elecyc.common.bluetooth;

import java.io.Serializable;

public class BluetoothConfigEntity implements Serializable {
    /**
     * autoFortify and the other int fields have no range check; any int, negative included, is
     * stored as given.
     */
    private int autoFortify;
    private int autoLock;
    private int bootup;
    /**
     * Nullable: stays null until setBtMusic is called, unlike the int fields around it.
     */
    private Integer btMusic;
    private int btSensitivity;
    private int cur;
    private int dayNight;
    private Integer findSound;
    private int hdc;
    private int isMute;
    private int limit;
    private int maxcur;
    private int naviSync;
    private int onestart;
    private int online;
    private int over;
    private Integer overspeedSound;
    private Integer powerOnOffSound;
    private int remoteStatus;
    private int seamless;
    private int speed;
    private Integer startupSound;
    private int timeSync;
    private int under;
    /**
     * vol and the Integer volume below are separate fields; setting one leaves the other
     * unchanged.
     */
    private int vol;
    private Integer volume;
    /**
     * The only String field; null until set.
     */
    private String wheel;

    public int getAutoFortify() {
        return autoFortify;
    }

    public void setAutoFortify(int autoFortify) {
        this.autoFortify = autoFortify;
    }

    public int getAutoLock() {
        return autoLock;
    }

    public void setAutoLock(int autoLock) {
        this.autoLock = autoLock;
    }

    public int getBootup() {
        return bootup;
    }

    public void setBootup(int bootup) {
        this.bootup = bootup;
    }

    /**
     * Returns the Integer as stored, possibly null; assigning the result straight to an int throws
     * NullPointerException on unboxing.
     */
    public Integer getBtMusic() {
        return btMusic;
    }

    public void setBtMusic(Integer btMusic) {
        this.btMusic = btMusic;
    }

    public int getBtSensitivity() {
        return btSensitivity;
    }

    public void setBtSensitivity(int btSensitivity) {
        this.btSensitivity = btSensitivity;
    }

    public int getCur() {
        return cur;
    }

    public void setCur(int cur) {
        this.cur = cur;
    }

    public int getDayNight() {
        return dayNight;
    }

    public void setDayNight(int dayNight) {
        this.dayNight = dayNight;
    }

    /**
     * Same null rule as getBtMusic; overspeedSound, powerOnOffSound, startupSound and volume are
     * the other nullable values.
     */
    public Integer getFindSound() {
        return findSound;
    }

    public void setFindSound(Integer findSound) {
        this.findSound = findSound;
    }

    public int getHdc() {
        return hdc;
    }

    public void setHdc(int hdc) {
        this.hdc = hdc;
    }

    public int getIsMute() {
        return isMute;
    }

    public void setIsMute(int isMute) {
        this.isMute = isMute;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * maxcur and cur are independent ints; nothing here keeps cur at or below maxcur.
     */
    public int getMaxcur() {
        return maxcur;
    }

    public void setMaxcur(int maxcur) {
        this.maxcur = maxcur;
    }

    public int getNaviSync() {
        return naviSync;
    }

    public void setNaviSync(int naviSync) {
        this.naviSync = naviSync;
    }

    public int getOnestart() {
        return onestart;
    }

    public void setOnestart(int onestart) {
        this.onestart = onestart;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getOver() {
        return over;
    }

    public void setOver(int over) {
        this.over = over;
    }

    public Integer getOverspeedSound() {
        return overspeedSound;
    }

    public void setOverspeedSound(Integer overspeedSound) {
        this.overspeedSound = overspeedSound;
    }

    public Integer getPowerOnOffSound() {
        return powerOnOffSound;
    }

    public void setPowerOnOffSound(Integer powerOnOffSound) {
        this.powerOnOffSound = powerOnOffSound;
    }

    public int getRemoteStatus() {
        return remoteStatus;
    }

    public void setRemoteStatus(int remoteStatus) {
        this.remoteStatus = remoteStatus;
    }

    public int getSeamless() {
        return seamless;
    }

    public void setSeamless(int seamless) {
        this.seamless = seamless;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public Integer getStartupSound() {
        return startupSound;
    }

    public void setStartupSound(Integer startupSound) {
        this.startupSound = startupSound;
    }

    public int getTimeSync() {
        return timeSync;
    }

    public void setTimeSync(int timeSync) {
        this.timeSync = timeSync;
    }

    public int getUnder() {
        return under;
    }

    public void setUnder(int under) {
        this.under = under;
    }

    public int getVol() {
        return vol;
    }

    public void setVol(int vol) {
        this.vol = vol;
    }

    /**
     * May return null, unlike getVol, which returns 0 when unset.
     */
    public Integer getVolume() {
        return volume;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    public String getWheel() {
        return wheel;
    }

    /**
     * Accepts null and stores the reference without any check.
     */
    public void setWheel(String wheel) {
        this.wheel = wheel;
    }
}
