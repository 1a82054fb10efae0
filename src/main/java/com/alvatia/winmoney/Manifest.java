/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.alvatia.winmoney;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alvatia.winmoney.permission.C2D_MESSAGE";
    }
}
