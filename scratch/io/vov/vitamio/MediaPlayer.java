package io.vov.vitamio;
public class MediaPlayer { public void setPlaybackSpeed(float s) {} public interface OnPreparedListener { void onPrepared(MediaPlayer mp); } }
