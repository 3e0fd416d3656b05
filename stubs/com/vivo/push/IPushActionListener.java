package com.vivo.push;

/** Stand-in for the Vivo push SDK's callback of a push action: state 0 is success. */
public interface IPushActionListener {
    void onStateChanged(int state);
}
