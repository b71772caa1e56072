/*
 * Maps each command to two codes, common for most protocol types and z for BluetoothType.Z, and
 * looks a command up from a received code.
 */
package com.zy.elecyc.common.bluetooth.entity;

import android.text.TextUtils;

public enum BlueToothCommand {
    GET_VERSION("U", "V"),  //获取蓝牙版本
    CLEAR_PASSWORD("M", "C"),//清除密码
    VERIFY("P", "S"),//验证密码
    STATUS("8", "Q"),//获取车辆状态
    FORTITY("1", "A"),//设防
    UNFORTIFY("2", "B"),//撤防
    OPEN_SEAT("3", "D"), //座桶
    TURN_ON("6", "G"),  //无匙启动
    TURN_OFF("7", "H"), //远程落锁
    REMOTE("9", "J"),   //设置无匙车锁控制状态
    CLEAR_REMOTE("A", "K"), //清除无匙车锁控制状态
    VOLTAGE("D", "L"),  //设置电源电压控制
    SENSIT("N", "N"),   //设置座桶感应
    CONNECT_MAC("Q", "P"),  //配对/取消连接
    AUTO_MAC("R", "U"), //设置自动
    WHEEL("V", "W"),    //设置轮子
    NAVI("W", "X"), //设置蓝牙导航开关
    SET_VOICE("X", "Y"), //设置报警
    GET_VOICE("Y", "Z"),  //查询报警
    AUTO("Z", "a"),
    FIND_CAR("c", "c"),
    ISSUE_CARD("4", ""),    //发卡
    RESET_CARD("5", ""),    //重置卡
    ZK_STATUS("B", "1"),    //获取中控屏蓝牙状态
    CAN_NAVI("e","0"),
    BOOTUP("F","0"),
    SET_VOL("E","0"),
    CUR("H","0"),    //获取电流
    OVER("J","0"),   //获取是否过压
    UNDER("K","0"),  //获取是否低压
    LIMIT("G","0"),
    SET_AUDIO("h","0"),  //中控设置音频
    SEND_AUDIO("s","0"),  //发送音频
    TEST_AUDIO("i","0"),  //测试音频
    DELETE_AUDIO("g","0"),  //删除音频
    ;

    /**
     * Public and non-final, so reassigning either one changes every later lookup.
     */
    public String common;
    public String z;

    BlueToothCommand(String common, String z) {
        this.common = common;
        this.z = z;
    }

    /**
     * Scans in declaration order and returns the first match, or null when nothing matches. The
     * common codes are all distinct, but several z codes repeat, so getCommandFromString(Z, "0")
     * returns CAN_NAVI and never BOOTUP, CUR or the audio commands; RH, JL, GX and JC all use the
     * common column.
     */
    public static BlueToothCommand getCommandFromString(BluetoothType type, String src) {
        for (BlueToothCommand command : BlueToothCommand.values()) {
            if (type==BluetoothType.Z) {
                if (TextUtils.equals(command.z, src)) {
                    return command;
                }
            }else {
                if (TextUtils.equals(command.common, src)) {
                    return command;
                }
            }
        }
        return null;
    }
}
