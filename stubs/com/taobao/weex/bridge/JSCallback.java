// Stand-in for the uni-app/Weex host's callback into the page: the host drops it after invoke,
// and keeps it after invokeAndKeepAlive.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
