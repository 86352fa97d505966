package com.brirator.framework.push;

/**
 * 推送相关JNI接口。
 */
public class JniPushManager {
}
