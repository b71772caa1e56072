package com.zy.elecyc.module.user.entity;

import java.io.Serializable;

/**
 * 功能:登录成功事件
 */
public class LoginSuccessEvent implements Serializable {
}
