// Stand-in for Google's web APIs (and beside the app's ride backend): place nearby search, text
// search, details, autocomplete and geocoding (address and latlng), answered as plain JSON from a
// small table of places, filtered by the query sent.
package com.bradarix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GoogleApi {

	public static class Place {
		public final String id, name, street, city, zip;
		public final double lat, lng, rating;
		public final List<String> types;
		final Set<String> words;

		Place(String name, String street, String city, String zip, double lat, double lng, double rating, String... types) {
			this.id = "place-" + (sCount++);
			this.name = name;
			this.street = street;
			this.city = city;
			this.zip = zip;
			this.lat = lat;
			this.lng = lng;
			this.rating = rating;
			this.types = Arrays.asList(types);
			words = new HashSet<>(words(String.join(" ", name, street, city, "California CA", zip, String.join(" ", types).replace('_', ' '))));
		}

		public String address() {
			return street + ", " + city + ", CA " + zip + ", USA";
		}
	}

	private static int sCount = 1;
	/** The places the server knows, all in California (state long name "California"). */
	public static final List<Place> PLACES = List.of(
			new Place("Harbor Grill", "2 Embarcadero Center", "San Francisco", "94111", 37.7946, -122.3999, 4.4, "restaurant", "food"),
			new Place("Union Noodle House", "340 Post St", "San Francisco", "94108", 37.7886, -122.4075, 4.1, "restaurant", "food"),
			new Place("Market Street Cafe", "801 Market St", "San Francisco", "94103", 37.7845, -122.4068, 3.9, "cafe", "food"),
			new Place("Mission Taqueria", "2889 Mission St", "San Francisco", "94110", 37.7520, -122.4184, 4.6, "restaurant", "food"),
			new Place("Ferry Building Marketplace", "1 Ferry Building", "San Francisco", "94111", 37.7955, -122.3937, 4.7, "shopping_mall", "tourist_attraction"),
			new Place("Westfield San Francisco Centre", "865 Market St", "San Francisco", "94103", 37.7841, -122.4072, 4.3, "shopping_mall"),
			new Place("San Francisco City Hall", "1 Dr Carlton B Goodlett Pl", "San Francisco", "94102", 37.7793, -122.4193, 4.7, "city_hall"),
			new Place("Asian Art Museum", "200 Larkin St", "San Francisco", "94102", 37.7802, -122.4162, 4.6, "museum", "tourist_attraction"),
			new Place("Metreon Cinema", "135 4th St", "San Francisco", "94103", 37.7842, -122.4034, 4.2, "movie_theater"),
			new Place("San Francisco Zoo", "1 Zoo Rd", "San Francisco", "94132", 37.7330, -122.5030, 4.4, "zoo", "tourist_attraction"),
			new Place("San Francisco International Airport", "780 S Airport Blvd", "San Francisco", "94128", 37.6213, -122.3790, 4.3, "airport"),
			new Place("Oakland International Airport", "1 Airport Dr", "Oakland", "94621", 37.7126, -122.2197, 4.2, "airport"));

	static void register(Map<String, RideServer.Handler> routes) {
		routes.put("maps/api/place/nearbysearch/json", GoogleApi::nearby);
		routes.put("maps/api/place/textsearch/json", r -> answer(r, "results", search(r, r.p("query"), false), p -> json(p, false, false)));
		routes.put("maps/api/place/autocomplete/json", r -> answer(r, "predictions", search(r, r.p("input"), true), GoogleApi::prediction));
		routes.put("maps/api/geocode/json", GoogleApi::geocode);
		routes.put("maps/api/place/details/json", GoogleApi::details);
	}

	/** Places of the types asked for (any when none), within radius metres of location, nearest first. */
	static void nearby(Req r) throws IOException {
		double[] at = latLng(r.p("location"));
		if (at == null) {
			r.json(Req.obj("status", "INVALID_REQUEST", "results", new JSONArray()));
			return;
		}
		// A missing radius falls back to 1500 m here, whereas Google's Nearby Search answers
		// INVALID_REQUEST when neither radius nor rankby=distance is sent.
		double km = (r.p("radius").isEmpty() ? 1500 : Double.parseDouble(r.p("radius"))) / 1000;
		List<String> types = Arrays.asList((r.p("types") + "|" + r.p("type")).split("\\|"));
		// Results always come nearest first because rankby is never read, whereas Google ranks by
		// prominence unless rankby=distance is sent.
		answer(r, "results", PLACES.stream().filter(p -> km(p, at) <= km)
				.filter(p -> r.p("types").isEmpty() && r.p("type").isEmpty() || p.types.stream().anyMatch(types::contains))
				.sorted(Comparator.comparingDouble(p -> km(p, at))).collect(Collectors.toList()), p -> json(p, true, false));
	}

	/** address: the best text match; latlng: the nearest places. */
	static void geocode(Req r) throws IOException {
		double[] at = latLng(r.p("latlng"));
		List<Place> found = at != null ? PLACES.stream().sorted(Comparator.comparingDouble(p -> km(p, at))).limit(3).collect(Collectors.toList())
				: search(r, r.p("address"), false).stream().limit(1).collect(Collectors.toList());
		answer(r, "results", found, p -> json(p, false, true));
	}

	static void details(Req r) throws IOException {
		// This route never checks key and ignores fields, whereas Google's Place Details answers
		// REQUEST_DENIED without a key.
		Place place = PLACES.stream().filter(p -> p.id.equals(r.p("placeid")) || p.id.equals(r.p("place_id"))).findFirst().orElse(null);
		r.json(Req.obj("status", place == null ? "NOT_FOUND" : "OK", "result", place == null ? null : json(place, true, true)));
	}

	/**
	 * Places matching more than half of the query's words (autocomplete: all words, each as a prefix,
	 * at most 5), best match first, names holding the query next, then nearest to location when sent.
	 */
	static List<Place> search(Req r, String query, boolean prefix) {
		List<String> q = words(query);
		double[] at = latLng(r.p("location"));
		Function<Place, Integer> score = p -> (int) q.stream().filter(w -> prefix ? p.words.stream().anyMatch(x -> x.startsWith(w))
				: p.words.contains(w) || w.endsWith("s") && p.words.contains(w.substring(0, w.length() - 1))).count();
		return PLACES.stream().filter(p -> !q.isEmpty() && (prefix ? score.apply(p) == q.size() : score.apply(p) * 2 > q.size()))
				.sorted(Comparator.comparing(score).reversed().thenComparing(p -> !p.name.toLowerCase().contains(String.join(" ", q)))
						.thenComparingDouble(p -> at == null ? 0 : km(p, at)))
				.limit(prefix ? 5 : 20).collect(Collectors.toList());
	}

	/** Answers status OK with the items, ZERO_RESULTS when none, REQUEST_DENIED without a key. */
	static void answer(Req r, String key, List<Place> places, Function<Place, JSONObject> toJson) throws IOException {
		if (r.p("key").isEmpty()) {
			r.json(Req.obj("status", "REQUEST_DENIED", "error_message", "The request is missing an API key.", key, new JSONArray()));
			return;
		}
		r.json(Req.obj("status", places.isEmpty() ? "ZERO_RESULTS" : "OK",
				key, new JSONArray(places.stream().map(toJson).collect(Collectors.toList()))));
	}

	static JSONObject json(Place p, boolean vicinity, boolean components) {
		List<JSONObject> parts = new ArrayList<>();
		if (components) {
			parts.add(component(p.name, p.name, p.types.toArray(new String[0])));
			parts.add(component(p.street, p.street, "route"));
			parts.add(component(p.city, p.city, "locality", "political"));
			parts.add(component("California", "CA", "administrative_area_level_1", "political"));
			parts.add(component(p.zip, p.zip, "postal_code"));
			parts.add(component("United States", "US", "country", "political"));
		}
		return Req.obj("place_id", p.id, "name", p.name, "vicinity", vicinity ? p.street + ", " + p.city : null,
				"formatted_address", vicinity && !components ? null : p.address(),
				"geometry", Req.obj("location", Req.obj("lat", p.lat, "lng", p.lng)), "types", new JSONArray(p.types),
				"rating", p.rating, "icon", "", "address_components", components ? new JSONArray(parts) : null);
	}

	static JSONObject prediction(Place p) {
		List<JSONObject> terms = new ArrayList<>();
		String description = "";
		for (String term : new String[]{p.name, p.street, p.city, "CA", "USA"}) {
			description += (description.isEmpty() ? "" : ", ");
			terms.add(Req.obj("offset", description.length(), "value", term));
			description += term;
		}
		// Predictions carry no matched_substrings, which Google's Autocomplete includes in each
		// prediction.
		return Req.obj("description", description, "place_id", p.id, "terms", new JSONArray(terms), "types", new JSONArray(p.types),
				"structured_formatting", Req.obj("main_text", p.name, "secondary_text", description.substring(p.name.length() + 2)));
	}

	private static JSONObject component(String longName, String shortName, String... types) {
		return Req.obj("long_name", longName, "short_name", shortName, "types", new JSONArray(Arrays.asList(types)));
	}

	private static List<String> words(String text) {
		return Stream.of(text.toLowerCase().split("[^a-z0-9]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
	}

	static double[] latLng(String text) {
		String[] parts = text.split(",");
		return parts.length == 2 && parts[0].trim().matches("-?[0-9.]+") && parts[1].trim().matches("-?[0-9.]+")
				? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
	}

	private static double km(Place p, double[] at) {
		return Store.km(p.lat, p.lng, at[0], at[1]);
	}
}
