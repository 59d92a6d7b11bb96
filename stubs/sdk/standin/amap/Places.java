/*
 * Shared data of the AMap stand-ins (not part of the SDK): cities and POIs read from the class-path
 * file /amap/places.txt (stubs/sdk-data), and the great-circle distance.
 */
package standin.amap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {
	public static final class Place {
		public final String name;
		public final double lat;
		public final double lon;
		final boolean city;

		Place(String name, double lat, double lon, boolean city) {
			this.name = name;
			this.lat = lat;
			this.lon = lon;
			this.city = city;
		}
	}

	private static List<Place> sAll;

	private Places() {
	}

	private static synchronized List<Place> all() {
		if (sAll == null) {
			sAll = new ArrayList<Place>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						Places.class.getResourceAsStream("/amap/places.txt"), "UTF-8"));
				for (String line; (line = in.readLine()) != null;) {
					String[] f = line.trim().split("\\s+");
					// Only lines of exactly four whitespace-separated fields count (kind, name,
					// lat, lon), so a name containing spaces drops its line.
					if (f.length == 4 && !f[0].startsWith("#")) {
						sAll.add(new Place(f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]),
								"C".equals(f[0])));
					}
				}
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return sAll;
	}

	/** Metres between two positions on a sphere of the earth's mean radius. */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Math.min keeps rounding from pushing asin past 1; example: 0.01° of latitude apart gives
		// about 1112 m.
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** The nearest city within maxMetres, or null. */
	public static Place nearestCity(double lat, double lon, double maxMetres) {
		Place best = null;
		// Ties go to the later city in file order, since the test is <=.
		double bestDist = maxMetres;
		for (Place p : all()) {
			double d = distance(lat, lon, p.lat, p.lon);
			if (p.city && d <= bestDist) {
				best = p;
				bestDist = d;
			}
		}
		return best;
	}

	/**
	 * POIs whose name contains the keyword (none for a null keyword). With radius > 0 only those
	 * within radius metres of (lat, lon), nearest first; otherwise all, in file order.
	 */
	public static List<Place> find(String keyword, final double lat, final double lon, int radius) {
		List<Place> found = new ArrayList<Place>();
		for (Place p : all()) {
			if (!p.city && keyword != null && p.name.contains(keyword)
					&& (radius <= 0 || distance(lat, lon, p.lat, p.lon) <= radius)) {
				found.add(p);
			}
		}
		if (radius > 0) {
			Collections.sort(found, new Comparator<Place>() {
				public int compare(Place a, Place b) {
					return Double.compare(distance(lat, lon, a.lat, a.lon), distance(lat, lon, b.lat, b.lon));
				}
			});
		}
		return found;
	}
}
