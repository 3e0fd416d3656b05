package io.vov.vitamio;
public class Vitamio { public static boolean isInitialized(android.content.Context c) { return true; } }
