/*
 * Stand-in for EasyProtector's (com.lahm.library) emulator callback: told what kind of emulator was
 * found.
 */
package com.lahm.library;

public interface EmulatorCheckCallback {

    void findEmulator(String emuType);
}
