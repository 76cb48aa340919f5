// Stand-in for the app wall's (cross-promotion ads) settings; it only keeps them.
package com.prisario.appwall;

public class AppWallConfig {
    boolean flag;
    int mode;
    boolean secondaryFlag;

    public AppWallConfig setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public AppWallConfig setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public AppWallConfig setSecondaryFlag(boolean secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
        return this;
    }
}
