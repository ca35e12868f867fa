/*
 * Holds one snapshot of user and device context: the current event, home and office locations,
 * location details, network state, interest, profile, device and geo JSON, and a map of named
 * variables. Callers fill it through setters and read it through getters, and no call order is
 * required. Most getters return the stored value unchanged, but location confidence and location
 * type are stored as text and turned into a float and a LocationContext.LocationType only when
 * read. The JSON fields and the variables map stay null until their setters are called.
 */
package velverix.activitysdk;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.util.context.location.LocationContext;

public class ContextData {


    private String competingApps = "";
    /**
     * Has no initializer, so getDate returns 0 until setDate is called.
     */
    private long date;
    private String eventName = "";
    private String eventData = "";
    private Location homeLocation ;
    private Location officeLocation ;

    private String locationProvider = "";
    private String unusedText = ""; // Not used any where
    private JSONArray interestData = new JSONArray();
    private String unusedLabel = ""; // not used any where
    private String unusedTag = ""; // not used anywhere

    /**
     * Raw text such as "home" or "transit", mapped to an enum only by getLocationType.
     */
    private String locationType = "" ;


    private long locationTime = 0;
    /**
     * Kept as a string and parsed on each call to getLocationConfidence.
     */
    private String locationConfidence = "";
    private boolean networkStatus = false;
    private String networkType = "";


    /**
     * Null until setVariablesData runs, so getVariablesData can return null.
     */
    private HashMap<String, Object> variablesData = null;

    private JSONObject deviceMetricsData = null;
    private JSONObject geoMetricsData = null;
    private JSONObject profileData = null;

    public String getCompetingApps() {
        return competingApps;
    }

    public long getDate() {
        return date;
    }

    public JSONObject getDeviceMetricsData() {
        return deviceMetricsData;
    }

    public String getEventData() {
        return eventData;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getGeoMetricsData() {
        return geoMetricsData;
    }

    public Location getHomeLocation() {
        return homeLocation;
    }

    /**
     * Returns 0 for null, empty or unparseable text, so callers cannot tell an unparseable value
     * from a real zero; for example "0.75" gives 0.75f and "high" gives 0.
     */
    public float getLocationConfidence() {

        if (locationConfidence != null && locationConfidence.length() > 0) {
            try {
                return Float.parseFloat(locationConfidence);
            } catch (Exception e) {
                // The NumberFormatException from Float.parseFloat is swallowed so control falls
                // through to the 0 fallback.
                ;
            }
        }

        return 0;
    }

    public String getLocationProvider() {
        // Null and empty both come back as "", so callers never receive null from this getter.
        if (locationProvider != null && locationProvider.length() > 0) {
            return locationProvider;
        }
        return "";
    }

    public long getLocationTime() {
        return locationTime;
    }

    /**
     * Matching ignores case, so "HOME" gives HOME, "Office" gives OFFICE and "transit" gives
     * TRANSPORT; "other", empty text and any unknown value all give OTHER.
     */
    public LocationContext.LocationType getLocationType() {

        if (locationType == null) {
            // Writes "" back to the field so the equalsIgnoreCase calls below cannot throw on
            // null.
            locationType = "";
        }
        LocationContext.LocationType thisType = LocationContext.LocationType.OTHER ;
        if (locationType.equalsIgnoreCase("home")) {
            thisType = LocationContext.LocationType.HOME ;
        }
        else if (locationType.equalsIgnoreCase("office")) {
            thisType = LocationContext.LocationType.OFFICE ;
        }
        else if (locationType.equalsIgnoreCase("other")) {
            thisType = LocationContext.LocationType.OTHER ;
        }
        else if (locationType.equalsIgnoreCase("transit")) {
            thisType = LocationContext.LocationType.TRANSPORT ;
        }

        return thisType;
    }

    public boolean getNetworkStatus() {
        return networkStatus;
    }

    public String getNetworkType() {
        return networkType;
    }
    public Location getOfficeLocation() {
        return officeLocation;
    }


    public JSONObject getProfileData() {
        return profileData;
    }
    /**
     * Returns the stored array itself, so changes the caller makes show up in this object; the
     * matching setter is setInterestData.
     */
    public JSONArray getUserInterestData() {
        return interestData;
    }
    /**
     * Returns the internal map, not a copy.
     */
    public HashMap<String, Object> getVariablesData() {
        return variablesData;
    }
    public void setCompetingApps(String competingApps) {
        this.competingApps = competingApps;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDeviceMetricsData(JSONObject deviceMetricsData) {
        this.deviceMetricsData = deviceMetricsData;
    }
    /**
     * Name and data can only be set together; there is no setter for either one alone.
     */
    public void setEventData(String eventName, String eventData) {
        this.eventName = eventName;
        this.eventData = eventData;
    }

    public void setGeoMetricsData(JSONObject geoMetricsData) {
        this.geoMetricsData = geoMetricsData;
    }

    public void setHomeLocation(Location homeLocation) {
        this.homeLocation = homeLocation;
    }

    public void setInterestData(JSONArray interestData) {
        this.interestData = interestData;
    }
    public void setLocationConfidence(String locationConfidence) {
        this.locationConfidence = locationConfidence;
    }


    public void setLocationProvider(String locationProvider) {
        this.locationProvider = locationProvider;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public void setNetworkStatus(boolean networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOfficeLocation(Location officeLocation) {
        this.officeLocation = officeLocation;
    }

    public void setProfileData(JSONObject profileData) {
        this.profileData = profileData;
    }

    /**
     * Each call builds a new HashMap and drops the previous one, copying entries shallowly, so
     * later changes to the caller's map are not seen here. A null argument throws
     * NullPointerException at entrySet.
     */
    public void setVariablesData(Map<String, ?> variables) {
        this.variablesData = new HashMap<String, Object>();

        for (Map.Entry<String, ?> entry : variables.entrySet()) {
            this.variablesData.put(entry.getKey(), entry.getValue());
        }
    }
}
