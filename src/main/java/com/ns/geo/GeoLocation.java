/*
 * Holds the two codes the geo parsers fill; both are null until set.
 */
package com.ns.geo;

public class GeoLocation {
    public String countryCode;
    public String regionCode;

}
