/*
 * Holds the listing filter choices: a near-me flag, a location, a location city and the selected
 * category ids. Getters give fallback values when a field is null.
 */
package com.dorterix.models;

import java.util.ArrayList;
import java.util.List;

public class FilterModel {

    /**
     * Fields start empty, not null, so the getter fallbacks of "0" and "all" apply only after a
     * setter has stored null.
     */
    String eventsNearMe = "",location = "",locationCity = "";
    List<String> listCategyId = new ArrayList<>();

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public String getEventsNearMe() {
        if (eventsNearMe != null) {
            return eventsNearMe;
        } else {
            return "0";
        }
    }

    public void setEventsNearMe(String eventsNearMe) {
        this.eventsNearMe = eventsNearMe;
    }

    public String getLocation() {
        if (location != null) {
            return location;
        } else {
            return "all";
        }

    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<String> getListCategyId() {
        return listCategyId;
    }

    public void setListCategyId(List<String> listCategyId) {
        // Stores the given list itself, so later changes the caller makes to it show through here.
        this.listCategyId = listCategyId;
    }

}
