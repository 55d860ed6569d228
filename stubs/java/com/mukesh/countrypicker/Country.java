// Stands in for the country picker library's Country so the app runs here; an ISO code with its
// English display name.
package com.mukesh.countrypicker;

public class Country {
    private final String code;
    private final String name;

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
