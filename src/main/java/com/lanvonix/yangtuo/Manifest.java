/*
 * Declares the app's custom permission name as a string constant inside a nested permission class.
 */
package com.lanvonix.yangtuo;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lanvonix.yangtuo.permission.JPUSH_MESSAGE";

        public permission() {
        }
    }
}
