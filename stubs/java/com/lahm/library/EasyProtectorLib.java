/*
 * Stand-in for EasyProtector's (com.lahm.library) emulator detection: looks for the device files,
 * pipes and helpers that emulators (QEMU/goldfish, Nox, BlueStacks, LDPlayer) leave on the system.
 */
package com.lahm.library;

import android.content.Context;

import java.io.File;

public class EasyProtectorLib {

    // Pairs of emulator kind and a file only that emulator has
    private static final String[][] EMULATOR_FILES = {
            {"qemu", "/dev/qemu_pipe"},
            {"qemu", "/dev/goldfish_pipe"},
            {"qemu", "/dev/socket/qemud"},
            {"qemu", "/system/bin/qemu-props"},
            {"qemu", "/system/lib/libc_malloc_debug_qemu.so"},
            {"nox", "/system/bin/nox-prop"},
            {"bluestacks", "/data/.bluestacks.prop"},
            {"ldplayer", "/system/bin/ldinit"},
    };

    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        for (String[] file : EMULATOR_FILES) {
            if (new File(file[1]).exists()) {
                callback.findEmulator(file[0] + ": " + file[1]);
                return true;
            }
        }
        return false;
    }
}
