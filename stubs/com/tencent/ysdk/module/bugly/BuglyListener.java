// Stand-in for Tencent YSDK (not served by any registry): the crash reporter asks for extras.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
