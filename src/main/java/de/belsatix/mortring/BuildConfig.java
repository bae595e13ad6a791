package de.belsatix.mortring;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
