package cn.jalvetix.hotelfinder;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
