package ru.elsatec.tsa2016lite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
