/*
 * Serializable holder of vehicle settings and readings with the same named fields as
 * BluetoothConfigEntity plus acc, isBind, lock, alarmMute, classical and isAuto. Several fields
 * are declared as int yet exposed through Integer-typed accessors, many of them named is..., so
 * the field type, not the accessor, decides whether null is possible. Field declarations for
 * bootup, online and isAuto sit between methods, which Java allows without changing behaviour.
 */
package com.zy.elecyc.common.bluetooth.entity;

import java.io.Serializable;

public class BluetoothStatusEntity implements Serializable {
    /**
     * autoFortify, isMute, dayNight, seamless, remoteStatus, naviSync, autoLock, btSensitivity and
     * timeSync are int fields whose setters take Integer; passing null throws NullPointerException
     * on unboxing, and their getters never return null.
     */
    private int autoFortify;
    private int onestart;
    private int isMute;
    private int dayNight;
    private boolean acc;
    private boolean isBind;
    private boolean lock;
    /**
     * Integer fields such as this one, the sound settings, classical, volume and btMusic start as
     * null and stay null until set.
     */
    private Integer alarmMute;
    private Integer startupSound; // 启动音效
    private Integer powerOnOffSound;  //开关机音效
    private Integer overspeedSound; // 超速
    private Integer findSound; // 寻车
    private Integer classical;
    private Integer volume; // 音量
    private int seamless; // 无缝切歌
    private int remoteStatus; // 无匙开关控制
    private int naviSync; // 语音导航
    private Integer btMusic; // 蓝牙音乐
    private int autoLock; // 自动上锁
    private int maxcur;
    private int cur;
    private int over;//是否过压
    private int under;//是否低压
    private int limit;//光圈是否到位
    /**
     * vol and volume are separate fields with separate accessors.
     */
    private int vol;//电源电压
    private int speed;//车速
    private String wheel;//轮径
    private int btSensitivity;//无线寻车灵敏度
    private int timeSync; // 时间同步
    private int hdc;

    public Integer getAlarmMute() {
        return alarmMute;
    }

    public int getBootup() {
        return bootup;
    }

    private int bootup;

    public Integer getBtMusic() {
        return btMusic;
    }

    /**
     * Boxes the int field, so the result is never null even though the type allows it.
     */
    public Integer getBtSensitivity() {
        return btSensitivity;
    }

    public Integer getClassical() {
        return classical;
    }

    public int getCur() {
        return cur;
    }

    public Integer getFindSound() {
        return findSound;
    }

    public int getHdc() {
        return hdc;
    }

    public int getLimit() {
        return limit;
    }

    public int getMaxcur() {
        return maxcur;
    }

    public int getOnestart() {
        return onestart;
    }

    public int getOnline() {
        return online;
    }

    public int getOver() {
        return over;
    }

    public Integer getOverspeedSound() {
        return overspeedSound;
    }

    public Integer getPowerOnOffSound() {
        return powerOnOffSound;
    }

    /**
     * Like getBtSensitivity, boxes an int and never returns null.
     */
    public Integer getRemoteStatus() {
        return remoteStatus;
    }

    public int getSpeed() {
        return speed;
    }

    public Integer getStartupSound() {
        return startupSound;
    }

    public int getUnder() {
        return under;
    }

    public int getVol() {
        return vol;
    }

    public Integer getVolume() {
        return volume;
    }

    public String getWheel() {
        return wheel;
    }

    private int online;

    /**
     * acc, lock and isBind are primitive booleans and read false until set.
     */
    public boolean isAcc() {
        return acc;
    }

    public boolean isAuto() {
        return isAuto;
    }

    /**
     * Despite the is prefix this returns the stored int as an Integer, not a boolean, so callers
     * compare it with a number.
     */
    public Integer isAutoFortify() {
        return autoFortify;
    }

    public Integer isAutoLock() {
        return autoLock;
    }

    /**
     * Reads the isBind field; the matching setter is setBind.
     */
    public boolean isBind() {
        return isBind;
    }

    public Integer isDayNight() {
        return dayNight;
    }

    public boolean isLock() {
        return lock;
    }

    /**
     * Reads the field also named isMute; the setter for it is setMute.
     */
    public Integer isMute() {
        return isMute;
    }

    public Integer isNaviSync() {
        return naviSync;
    }
    public Integer isSeamless() {
        return seamless;
    }
    public Integer isTimeSync() {
        return timeSync;
    }

    /**
     * Backs isAuto() and setAuto; defaults to false.
     */
    private boolean isAuto;

    public void setAcc(boolean acc) {
        this.acc = acc;
    }

    public void setAlarmMute(Integer alarmMute) {
        this.alarmMute = alarmMute;
    }

    public void setAuto(boolean auto) {
        isAuto = auto;
    }

    /**
     * Unboxes its argument into the int field, so null throws NullPointerException here.
     */
    public void setAutoFortify(Integer autoFortify) {
        this.autoFortify = autoFortify;
    }

    public void setAutoLock(Integer autoLock) {
        this.autoLock = autoLock;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public void setBootup(int bootup) {
        this.bootup = bootup;
    }

    public void setBtMusic(Integer btMusic) {
        this.btMusic = btMusic;
    }

    public void setBtSensitivity(Integer btSensitivity) {
        this.btSensitivity = btSensitivity;
    }

    public void setClassical(Integer classical) {
        this.classical = classical;
    }

    public void setCur(int cur) {
        this.cur = cur;
    }

    public void setDayNight(Integer dayNight) {
        this.dayNight = dayNight;
    }

    public void setFindSound(Integer findSound) {
        this.findSound = findSound;
    }

    public void setHdc(int hdc) {
        this.hdc = hdc;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setMaxcur(int maxcur) {
        this.maxcur = maxcur;
    }

    /**
     * Writes the isMute field; this class has no setIsMute.
     */
    public void setMute(Integer mute) {
        isMute = mute;
    }

    public void setNaviSync(Integer naviSync) {
        this.naviSync = naviSync;
    }

    public void setOnestart(int onestart) {
        this.onestart = onestart;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setOver(int over) {
        this.over = over;
    }

    public void setOverspeedSound(Integer overspeedSound) {
        this.overspeedSound = overspeedSound;
    }

    public void setPowerOnOffSound(Integer powerOnOffSound) {
        this.powerOnOffSound = powerOnOffSound;
    }

    /**
     * Same unboxing rule as setAutoFortify.
     */
    public void setRemoteStatus(Integer remoteStatus) {
        this.remoteStatus = remoteStatus;
    }

    public void setSeamless(Integer seamless) {
        this.seamless = seamless;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setStartupSound(Integer startupSound) {
        this.startupSound = startupSound;
    }

    public void setTimeSync(Integer timeSync) {
        this.timeSync = timeSync;
    }

    public void setUnder(int under) {
        this.under = under;
    }

    public void setVol(int vol) {
        this.vol = vol;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    /**
     * Accepts null; wheel is the only String field.
     */
    public void setWheel(String wheel) {
        this.wheel = wheel;
    }
}
