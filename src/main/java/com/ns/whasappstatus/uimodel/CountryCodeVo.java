/*
 * Immutable value for one country in a dialling-code picker: the constructor sets all four fields
 * once and the getters only read them back.
 */
package com.ns.whasappstatus.uimodel;

/**
 * A country in the dialling-code picker: name, ISO code, phone code and flag drawable.
 */
public class CountryCodeVo {
    private final String name;
    private final String nameCode;
    private final String phoneCode;
    private final int drawable;

    /**
     * No argument is checked, so null strings are stored as given and come back from the getters.
     */
    public CountryCodeVo(String name, String nameCode, String phoneCode, int drawable) {
        this.name = name;
        this.nameCode = nameCode;
        this.phoneCode = phoneCode;
        this.drawable = drawable;
    }

    public String getName() {
        return name;
    }

    public String getNameCode() {
        return nameCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public int getDrawable() {
        return drawable;
    }
}
