// Stand-in for Tencent YSDK (not served by any registry): the real-name window was closed.
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
