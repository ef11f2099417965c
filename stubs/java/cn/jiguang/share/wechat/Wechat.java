// Stand-in for the JiGuang share service (not reachable here).
package cn.jiguang.share.wechat;

public class Wechat {
    public static final String Name = "Wechat";
}
