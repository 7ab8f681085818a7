// Stand-in for the aggregation SDK's host (not served by any registry): the host's switches (both default on).
package com.xh.libcommon;

public class SDKConfig {
    private static SDKConfig instance;
    private boolean showProtocol = true;
    private boolean oaidEenable = true;

    public static synchronized SDKConfig getInstance() {
        if (instance == null) {
            instance = new SDKConfig();
        }
        return instance;
    }

    public boolean isShowProtocol() {
        return showProtocol;
    }

    public void setShowProtocol(boolean showProtocol) {
        this.showProtocol = showProtocol;
    }

    public boolean isOaidEenable() {
        return oaidEenable;
    }

    public void setOaidEenable(boolean oaidEenable) {
        this.oaidEenable = oaidEenable;
    }
}
