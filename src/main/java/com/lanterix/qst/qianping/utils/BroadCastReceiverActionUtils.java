package com.lanterix.qst.qianping.utils;

/**
 * Broadcast actions shared between screens.
 */
public class BroadCastReceiverActionUtils {
    //点赞、收藏成功后通知“我的”等页面刷新
    public static final String UpdateAction = "qp.boradcast.gengxin";
}
