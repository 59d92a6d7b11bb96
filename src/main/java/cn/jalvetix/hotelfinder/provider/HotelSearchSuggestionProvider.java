/*
 * Supplies search suggestions by running a map POI keyword search around a shared destination
 * point and returning the hits as a cursor. The constructor registers the recent-queries setup
 * under AUTHORITY, but query is overridden, so suggestions come from the remote lookup. The first
 * selection argument is the keyword, the static mDestPoint sets the search center, and the first
 * page of up to ten results becomes rows holding a title and coordinates.
 */
package cn.jalvetix.hotelfinder.provider;

import android.app.SearchManager;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.BaseColumns;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.poisearch.PoiItem;
import com.amap.api.search.poisearch.PoiPagedResult;
import com.amap.api.search.poisearch.PoiSearch;
import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class HotelSearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    public final static String AUTHORITY = "cn.jalvetix.hotelfinder.provider.HotelSearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LON = "lon";

    /**
     * Static and shared by every instance. query reads it without a null check, so it must be
     * assigned before the first suggestion request.
     */
    public static GeoPoint mDestPoint;

    public List<PoiItem> mSuggestionItems;

    public HotelSearchSuggestionProvider() {
        super();
        mSuggestionItems = new ArrayList<PoiItem>();
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        String target = selectionArgs[0];
        // An empty keyword skips the search and returns null instead of a cursor.
        if (null == target || target.length() > 0) {
            // amap
            MatrixCursor sugCursor = new MatrixCursor(new String[] {
                    BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
                    SearchManager.SUGGEST_COLUMN_QUERY, COLUMN_LAT, COLUMN_LON });

            PoiSearch.Query poiQuery = new PoiSearch.Query(target, "");

            PoiSearch poiSearch = new PoiSearch(getContext(), poiQuery);

            LocationManager locationManager = (LocationManager) getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // search around the destination point
            LatLonPoint point = new LatLonPoint(
                    mDestPoint.getLatitudeE6() / 1E6,
                    mDestPoint.getLongitudeE6() / 1E6);
            PoiSearch.SearchBound bound = new PoiSearch.SearchBound(point,
                    100000);
            PoiPagedResult result = null;
            poiSearch.setBound(bound);
            // With a page size of 10 and only page 1 read, the cursor holds at most ten rows.
            poiSearch.setPageSize(10);

            try {
                result = poiSearch.searchPOI();
                if (result.getPageCount() > 0) {
                    List<PoiItem> poiItems = result.getPage(1);
                    // Row ids run 0, 1, 2 … in result order.
                    int id = 0;
                    for (PoiItem item : poiItems) {
                        LatLonPoint poiPoint = item.getPoint();
                        // A result without a point is written with -1 for both coordinates.
                        double lat = -1;
                        double lon = -1;
                        if (null != poiPoint) {
                            lat = poiPoint.getLatitude();
                            lon = poiPoint.getLongitude();
                        }
                        sugCursor.addRow(new String[] { String.valueOf(id++),
                                item.getTitle(), item.getTitle(),
                                Double.toString(lat), Double.toString(lon) });
                    }
                }
            } catch (AMapException e) {
                // If the search throws, the cursor is still returned and keeps whatever rows were
                // added, which is none if searchPOI itself failed.
                e.printStackTrace();
            }

            return sugCursor;
        }

        return null;
    }
}
