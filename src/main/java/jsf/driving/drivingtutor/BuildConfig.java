package jsf.driving.drivingtutor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
