package com.elvalio.itelmobiledialer.util;

/** The app's build values. */
public class BuildInfo {
    public static String versionName = "1.0";
}
