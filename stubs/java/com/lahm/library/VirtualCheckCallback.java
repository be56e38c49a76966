/*
 * Stand-in for EasyProtector's (com.lahm.library) virtual-app callback: told when a probe finds a
 * suspect.
 */
package com.lahm.library;

public interface VirtualCheckCallback {

    void findSuspect();
}
