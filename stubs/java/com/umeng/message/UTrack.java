package com.umeng.message;

/** Stand-in for umeng push's alias tracking types. */
public class UTrack {
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}
