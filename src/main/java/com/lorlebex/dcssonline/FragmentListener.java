/*
 * Callbacks through which fragments ask the host to open a server or show or hide instructions.
 */
package com.lorlebex.dcssonline;

public interface FragmentListener {
    void onServerSelected(String url, Boolean useSsl);
    void instructionsNeeded();
    void instructionsDismissRequested();
}
