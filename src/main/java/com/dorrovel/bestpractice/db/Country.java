/*
 * Holds a country's name and code, and sorts lists so that the app's home country comes first and
 * the rest follow by name.
 */
package com.dorrovel.bestpractice.db;

import com.dorrovel.bestpractice.BestPractice;

public class Country implements Comparable {

    private String countryName;


    private String countryCode;


    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String toString() {
        return countryName;
    }

    @Override
    public int compareTo(Object another) {
        int i = 0;

        String topCountryName = getTopCountryName();

        if (topCountryName.equals(this.countryName)) {
            i = topCountryName.equals(((Country) another).getCountryName()) ? 0 : -1;
        } else if (topCountryName.equals(((Country) another).getCountryName())) {
            i = 1;
        } else {
            if (((Country) another).getCountryName() != null) {
                i = this.countryName.compareTo(((Country) another).getCountryName());
            }
        }

        return i;
    }

    /**
     * Checks the build flags in the order isROWApp, isUSApp, isPTApp; any other build gets Canada.
     */
    public String getTopCountryName() {
        String name;
        if (BestPractice.getBestPractice().isROWApp()) {
            name = "United Kingdom";
        } else if (BestPractice.getBestPractice().isUSApp()) {
            name = "United States";
        } else if (BestPractice.getBestPractice().isPTApp()) {
            name = "Brazil";
        } else {
            name = "Canada";
        }

        return name;
    }

}
