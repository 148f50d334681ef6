// Stand-in for Tencent YSDK (not served by any registry): a recharge result.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    public int platform;
    public String ysdkExtInfo;
}
