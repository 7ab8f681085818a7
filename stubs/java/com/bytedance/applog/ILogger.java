// Stand-in for ByteDance's AppLog ad-attribution SDK (not served by any registry): the logger hook.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
