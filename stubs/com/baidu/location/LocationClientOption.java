package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options. The coordinate type is kept but not
 * applied: the stand-in gives Android's coordinates as they are.
 */
public class LocationClientOption {

    boolean openGps = false;
    String coorType = null;
    int scanSpan = 0;
    boolean isNeedAddress = false;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes while the client runs; under 1000 means one fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
