package com.obvizo.v2.modules.ads;

/**
 * Gives access to the advertising module when the app has it. The advertising module is not part
 * of this build, so it is never activated and has no implementation.
 */
public class AdsModuleManager {

    /**
     * What the advertising module offers to the rest of the app.
     */
    public interface IAdsModuleInterface {
        /**
         * Forgets the state kept for the current app.
         */
        void resetModule();
    }

    private static AdsModuleManager sInstance;

    public static synchronized AdsModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdsModuleManager();
        }
        return sInstance;
    }

    /**
     * @return true if the advertising module can be used; always false in this build
     */
    public boolean isModuleActivated() {
        return false;
    }

    /**
     * @return the module's implementation, or null when it is not activated (always, in this build)
     */
    public IAdsModuleInterface getBridgeImplementation() {
        return null;
    }
}
