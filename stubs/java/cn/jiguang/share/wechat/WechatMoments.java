// Stand-in for the JiGuang share service (not reachable here).
package cn.jiguang.share.wechat;

public class WechatMoments {
    public static final String Name = "WechatMoments";
}
