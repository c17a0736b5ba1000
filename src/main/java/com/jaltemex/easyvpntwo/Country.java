/*
 * Holds one VPN server entry whose id, country name and code, server count, connection count, IP
 * and load come from the constructor or setters. Latency is measured rather than given: setLatency
 * runs the system ping against the stored IP through getCalLatency. It stores the rounded average
 * round-trip time as a string, or null when no summary line appears. The getters for country name
 * and code also print their values to standard output.
 */
package com.jaltemex.easyvpntwo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public class Country {

    int connections;
    String ip, latency, id, name_country, code_country, server_count;
    Double load;


    /**
     * Number of echo requests passed to ping through its -c option.
     */
    private static final int NUMBER_OF_PACKETS = 3;


    private static Country sInstance;

    public Country() {

    }

    /**
     * Latency is not set here; it stays null until setLatency runs.
     */
    public Country(String _id, String _name_country, String _code_country, String _server_count, int _connections, String _ip, Double _load) {

        this.name_country = _name_country;
        this.code_country = _code_country;
        this.id = _id;
        this.server_count = _server_count;
        this.connections = _connections;
        this.ip = _ip;
        this.load = _load;
    }

    public int getConnections() {
        return connections;
    }

    public void setConnections(int connections) {
        this.connections = connections;
    }

    public String getIP() {
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public String getLatency() {
        return latency;
    }

    /**
     * Uses the ip field, so setIP or the full constructor must have run first; it blocks while the
     * external ping runs and reads its output.
     */
    public void setLatency() {

        this.latency = getCalLatency(ip);
    }


    public Double getLoad() {
        return load;
    }

    public void setLoad(Double load) {
        this.load = load;
    }

    /**
     * Reads ping output up to the summary line holding "avg", e.g. "rtt min/avg/max/mdev =
     * 10.1/20.6/30.2/5.0 ms". Text after "=" and the first '/' gives "20.6". That rounds to 21, so
     * the method returns "21.0". Without such a line it returns null.
     */
    public String getCalLatency(String server_ip) {
        System.out.print(" Get latency IP method " + server_ip);
        // separate arguments so the address cannot add extra ping options
        String[] command = {"/system/bin/ping", "-c", String.valueOf(NUMBER_OF_PACKETS), server_ip};
        Process process = null;
        BufferedReader reader = null;
        String s = "";
        try {
            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            s = reader.readLine();
            // Leaves s on the first non-empty line containing "avg", or null once the output ends;
            // every earlier line is discarded.
            while (s != null) {
                if (s.length() > 0 && s.contains("avg")) {
                    break;
                }
                s = reader.readLine();
            }
        } catch (IOException e) {
            Log.v("TAG", "getLatency: EXCEPTION");
            e.printStackTrace();
        } finally {
            // also closes the process's streams, the reader's among them
            if (process != null) {
                process.destroy();
            }
        }
        // no summary line: the server did not answer, so there is no latency to show
        if (s == null) {
            return null;
        }
        s = s.substring(s.indexOf("="), s.length()).trim();
        s = s.substring(s.indexOf('/') + 1, s.length()).trim();
        s = s.substring(0, s.indexOf('/'));
        // Math.round returns a long, which is widened back to a whole-valued double such as 21.0.
        double avg = Math.round(Double.valueOf(s));
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        // The value is already whole, so "#.##" formats 21.0 as "21" and parsing restores 21.0;
        // the returned string is then "21.0".
        avg = Double.valueOf(twoDForm.format(avg));
        System.out.print(" Average Latency  " + avg);
        return String.valueOf(avg);
    }




    public String getServer_count() {
        return server_count;
    }

    public void setServer_count(String server_count) {
        this.server_count = server_count;
    }


    public String get_id() {
        return id;
    }

    public void set_id(String id) {
        this.id = id;
    }

    public String getName_country() {
        System.out.println(" Country name are  " + name_country);
        return name_country;
    }

    public void setName_country(String name_country) {
        this.name_country = name_country;
    }

    public String getCode_country() {
        System.out.println(" Country name are code are  " + code_country);
        return code_country;
    }

    public void setCode_country(String code_country) {
        this.code_country = code_country;
    }
}
