/*
 * Declares two permission name strings as constants, grouped under a nested permission class.
 */
package com.valvivel;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.valvivel.permission.JPUSH_MESSAGE";
        public static final String MOUNT_UNMOUNT_FILESYSTEMS="android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
    }
}
