package com.uc.antsplayer.resource;

/**
 * Singleton started by ForEverApp after the start-up files are in place. init() is the only member
 * the app calls, and nothing reads from this class, so it has nothing to load.
 */
public class ResourceManager {

    private static ResourceManager instance;

    private ResourceManager() {
    }

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void init() {
    }
}
