package com.teltelio.screenservice;

interface IScreenAidlInterface {
    void fixedScreen(boolean fixed);
    String getIccId();
    void installSilent(String path);
}
