package com.belrorio.randomteamgenerator;

/**
 * Implemented by the screens that hold receivers and database connections.
 */
public interface ActivityDynamics {

    /**
     * Releases what the screen holds; called when it is destroyed.
     */
    void releaseResources();
}
