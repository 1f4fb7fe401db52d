/*
 * A plain serializable bean for a chosen place: name, address, city, coordinates and a checked
 * flag, with a getter and setter for each.
 */
package com.ralsadex.recipe.entity;

import java.io.Serializable;

/**
 * A place picked on the location screen; passed between screens as an intent extra.
 */
public class LocationEntity implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String address;
    private String city;
    /**
     * Boxed Double, so a place without coordinates can hold null. The getters then return null,
     * and unboxing that into a double throws NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    /**
     * A plain boolean, serialized with the other fields and false by default.
     */
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
