/*
 * Looks up the device's location from its public IP on a background thread, trying three JSON
 * services in turn. An exception or empty body from one service falls through to the next, and the
 * last one reports null. A body that arrives but fails to parse reports null at once instead of
 * trying the next service. Each parser keeps only the country and region codes in a GeoLocation
 * and hands it to the callback stored by locate, on the worker thread rather than the caller's.
 */
package com.ns.geo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GeoIpLocator {

    /**
     * Shared by all the worker threads: a second locate call before the first finishes replaces
     * it, so both lookups report to the newer callback.
     */
    private LocationCallback listener;

    public interface LocationCallback {
        void onLocated(GeoLocation location);
    }

    // Tries ip-api.com first, then freegeoip.app, then ipapi.co; reports null if all fail.
    public void locate(LocationCallback listener) {
        this.listener = listener;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    String data = fetchUrl("http://www.ip-api.com/json");
                    // fetchUrl returns null when the connection gives no stream, so null and empty
                    // are treated alike as a miss.
                    if (data == null || data.isEmpty()) fetchFreeGeoIp();
                    else parseIpApi(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    fetchFreeGeoIp();
                }
            }
        };
        new Thread(r).start();
    }

    private void fetchFreeGeoIp() {
        try {
            String data = fetchUrl("https://freegeoip.app/json");
            if (data == null || data.isEmpty()) fetchIpApiCo();
            else parseFreeGeoIp(data);
        } catch (Exception e) {
            e.printStackTrace();
            fetchIpApiCo();
        }
    }

    private void fetchIpApiCo() {
        try {
            String data = fetchUrl("https://ipapi.co/json");
            if (data == null || data.isEmpty()) listener.onLocated(null);
            else parseIpApiCo(data);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onLocated(null);
        }
    }

    private void parseIpApi(String data) {
        try {
            JSONObject json = new JSONObject(data);
            GeoLocation location = new GeoLocation();
            // getString and getLong throw when a key is missing or has the wrong type, so a reply
            // lacking any of these fields ends in onLocated(null).
            String country = json.getString("country");
            location.countryCode = json.getString("countryCode");
            location.regionCode = json.getString("region");
            String region = json.getString("regionName");
            String city = json.getString("city");
            String zip = json.getString("zip");
            long latitude = json.getLong("lat");
            long longitude = json.getLong("lon");
            String timeZone = json.getString("timezone");
            String isp = json.getString("isp");
            String ip = json.getString("query");
            listener.onLocated(location);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onLocated(null);
        }
    }

    private void parseFreeGeoIp(String data) {
        try {
            JSONObject json = new JSONObject(data);
            GeoLocation location = new GeoLocation();
            String ip = json.getString("ip");
            // Each service names the same fields differently: here the country code comes from
            // "country_code" and the region code from "region_code".
            location.countryCode = json.getString("country_code");
            String country = json.getString("country_name");
            location.regionCode = json.getString("region_code");
            String region = json.getString("region_name");
            String city = json.getString("city");
            String zip = json.getString("zip_code");
            String timeZone = json.getString("time_zone");
            long latitude = json.getLong("latitude");
            long longitude = json.getLong("longitude");
            listener.onLocated(location);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onLocated(null);
        }
    }

    private void parseIpApiCo(String data) {
        try {
            JSONObject json = new JSONObject(data);
            GeoLocation location = new GeoLocation();
            String ip = json.getString("ip");
            String city = json.getString("city");
            String region = json.getString("region");
            location.regionCode = json.getString("region_code");
            // Here "country" holds the code and "country_name" the full name, the reverse of the
            // naming used by the first parser.
            location.countryCode = json.getString("country");
            String country = json.getString("country_name");
            String postalCode = json.getString("postal");
            long latitude = json.getLong("latitude");
            long longitude = json.getLong("longitude");
            String timeZone = json.getString("timezone");
            String isp = json.getString("org");
            listener.onLocated(location);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onLocated(null);
        }
    }

    /**
     * Returns at most 4096 characters of the body, or null when there is no stream. A non-200
     * status throws. A dead host can take 3 s to connect plus 3 s per stalled read before the next
     * service is tried.
     */
    private String fetchUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = null;
        InputStream stream = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(3000);
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // Any status other than 200, including redirects, throws, and the caller then moves on
            // to the next service.
            int response = conn.getResponseCode();
            if (response != 200) {
                throw new IOException("HTTP error code: " + response);
            }
            stream = conn.getInputStream();
            String contentAsString = null;
            if (stream != null) {
                // A longer response is cut at 4096 characters, so it fails JSON parsing and reports
                // null.
                contentAsString = readStream(stream, 4096);
            }
            return contentAsString;
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // Reads at most maxLength characters from the stream.
    private String readStream(InputStream stream, int maxLength) throws IOException {
        // Reads in chunks of up to maxLength and clips the last one. For example, with a 4096
        // limit, reads of 3000 and then 2000 characters keep 3000 plus 1096, which leaves
        // maxLength at 0 and ends the loop.
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] rawBuffer = new char[maxLength];
        StringBuilder buffer = new StringBuilder();

        int readSize = reader.read(rawBuffer);
        while (readSize != -1 && maxLength > 0) {
            if (readSize > maxLength)
                readSize = maxLength;
            buffer.append(rawBuffer, 0, readSize);
            maxLength -= readSize;
            readSize = reader.read(rawBuffer);
        }
        return buffer.toString();
    }
}
