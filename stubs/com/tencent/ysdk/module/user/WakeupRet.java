// Stand-in for Tencent YSDK (not served by any registry): the platform woke the game.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public String msg;
    public int platform;
}
