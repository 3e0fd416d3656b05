package com.tbruyelle.rxpermissions2;
public class RxPermissions {
    public RxPermissions(android.app.Activity a) {}
    public io.reactivex.Observable<Boolean> request(String... p) { return io.reactivex.Observable.just(true); }
}
