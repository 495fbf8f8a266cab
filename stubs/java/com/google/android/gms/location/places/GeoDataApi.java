// Stand-in for Google Play services' Places GeoDataApi (not served for the support library); only the members this app calls.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers from the list of places in a tab-separated file (id, name, address, lat, lng), path:
 * system property "stubs.places", else stubs/places.tsv. Lines starting with '#' are comments.
 */
public final class GeoDataApi {

    GeoDataApi() {
    }

    /**
     * The places whose name or address holds the typed text (ignoring case); places inside the
     * bounds come first, as the bounds only bias the answer.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        // The whole search runs on the calling thread before this method returns, while Play
        // services asks its servers and fills the PendingResult later.
        List<AutocompletePrediction> inside = new ArrayList<>();
        List<AutocompletePrediction> outside = new ArrayList<>();
        Status status = checkConnected(client);
        if (status.isSuccess()) {
            try {
                String typed = query.trim().toLowerCase(Locale.ROOT);
                for (Place place : loadPlaces()) {
                    if (!typed.isEmpty() && (place.name.toLowerCase(Locale.ROOT).contains(typed)
                            || place.address.toLowerCase(Locale.ROOT).contains(typed))) {
                        AutocompletePrediction prediction = new AutocompletePrediction(place, typed);
                        if (bounds != null && bounds.contains(place.getLatLng())) {
                            inside.add(prediction);
                        } else {
                            outside.add(prediction);
                        }
                    }
                }
            } catch (IOException e) {
                // A places file that cannot be read or parsed is reported as NETWORK_ERROR, so
                // callers handle it as they would a failed server call.
                status = new Status(Status.NETWORK_ERROR, e.toString());
            }
        }
        inside.addAll(outside);
        return new PendingResult<>(new AutocompletePredictionBuffer(status, inside));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        Status status = checkConnected(client);
        if (status.isSuccess()) {
            try {
                List<Place> places = loadPlaces();
                for (String placeId : placeIds) {
                    Place match = null;
                    for (Place place : places) {
                        if (place.id.equals(placeId)) {
                            match = place;
                        }
                    }
                    if (match == null) {
                        status = new Status(Status.ERROR, "No place with id " + placeId);
                        found.clear();
                        break;
                    }
                    found.add(match);
                }
            } catch (IOException e) {
                status = new Status(Status.NETWORK_ERROR, e.toString());
            }
        }
        return new PendingResult<>(new PlaceBuffer(status, found));
    }

    private static Status checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            return new Status(Status.API_NOT_CONNECTED, "GoogleApiClient is not connected");
        }
        return new Status(Status.SUCCESS, null);
    }

    private static List<Place> loadPlaces() throws IOException {
        String path = System.getProperty("stubs.places", "stubs/places.tsv");
        List<Place> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\t");
                if (fields.length != 5) {
                    throw new IOException(path + ": expected 5 tab-separated fields: " + line);
                }
                LatLng latLng;
                try {
                    latLng = new LatLng(Double.parseDouble(fields[3].trim()),
                            Double.parseDouble(fields[4].trim()));
                } catch (NumberFormatException e) {
                    throw new IOException(path + ": bad coordinates: " + line);
                }
                places.add(new Place(fields[0].trim(), fields[1].trim(), fields[2].trim(), latLng));
            }
        }
        return places;
    }
}
