package com.tencent.smtt.export.external.interfaces;
public class ConsoleMessage {}
