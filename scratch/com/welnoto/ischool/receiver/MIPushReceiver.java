package com.welnoto.ischool.receiver;
public class MIPushReceiver { public static void setToken() {} }
