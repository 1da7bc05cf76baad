package com.obvizo.v2.modules.geoloc;

/**
 * Gives access to the geolocation module when the app has it. The geolocation module is not part
 * of this build, so it is never activated and has no implementation.
 */
public class GBGeolocModuleManager {

    /**
     * What the geolocation module offers to the rest of the app.
     */
    public interface IGeolocModuleInterface {
        /**
         * Tells the user that the app needs the location permission.
         */
        void showToastForLocationPermission();
    }

    private static GBGeolocModuleManager sInstance;

    public static synchronized GBGeolocModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBGeolocModuleManager();
        }
        return sInstance;
    }

    /**
     * @return true if the geolocation module can be used; always false in this build
     */
    public boolean isModuleActivated() {
        return false;
    }

    /**
     * @return the module's implementation, or null when it is not activated (always, in this build)
     */
    public IGeolocModuleInterface getBridgeImplementation() {
        return null;
    }
}
