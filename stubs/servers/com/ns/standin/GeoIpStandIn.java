// Stand-in for the three geo-IP services that GeoIpLocator asks in turn (www.ip-api.com,
// freegeoip.app, ipapi.co). It is given a folder: a file named after a service's host holds the
// country code and region code that service answers with (for example "US CA"); a service with no
// file there answers 503, like a service that is down. Each answer is the service's own JSON, with
// the country's English name and the caller's address; what the codes don't give is left empty.
package com.ns.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public final class GeoIpStandIn {

    private GeoIpStandIn() {
    }

    public static void start(File dir) throws IOException {
        for (String host : new String[]{"www.ip-api.com", "freegeoip.app", "ipapi.co"}) {
            StandInServer.register(host, exchange -> answer(exchange, host, new File(dir, host)));
        }
    }

    private static void answer(HttpExchange exchange, String host, File codesFile) throws IOException {
        if (!codesFile.isFile()) {
            StandInServer.send(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        if (!exchange.getRequestURI().getPath().equals("/json")) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String[] codes = new String(Files.readAllBytes(codesFile.toPath()), StandardCharsets.UTF_8).trim().split("\\s+");
        String country = codes[0];
        String region = codes.length > 1 ? codes[1] : "";
        String name = new Locale("", country).getDisplayCountry(Locale.ENGLISH).replace("\"", "");
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String json;
        if (host.equals("www.ip-api.com")) {
            json = "{\"status\":\"success\",\"country\":\"" + name + "\",\"countryCode\":\"" + country
                    + "\",\"region\":\"" + region + "\",\"regionName\":\"" + region + "\",\"city\":\"\",\"zip\":\"\","
                    + "\"lat\":0,\"lon\":0,\"timezone\":\"\",\"isp\":\"\",\"org\":\"\",\"as\":\"\",\"query\":\"" + ip + "\"}";
        } else if (host.equals("freegeoip.app")) {
            json = "{\"ip\":\"" + ip + "\",\"country_code\":\"" + country + "\",\"country_name\":\"" + name
                    + "\",\"region_code\":\"" + region + "\",\"region_name\":\"" + region + "\",\"city\":\"\","
                    + "\"zip_code\":\"\",\"time_zone\":\"\",\"latitude\":0,\"longitude\":0,\"metro_code\":0}";
        } else {
            json = "{\"ip\":\"" + ip + "\",\"city\":\"\",\"region\":\"" + region + "\",\"region_code\":\"" + region
                    + "\",\"country\":\"" + country + "\",\"country_name\":\"" + name + "\",\"postal\":\"\","
                    + "\"latitude\":0,\"longitude\":0,\"timezone\":\"\",\"org\":\"\"}";
        }
        StandInServer.send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}
