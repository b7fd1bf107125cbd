/*
 * Drives the location picker activity under Robolectric against the stub server. setUp seeds the
 * server with two places before building the activity, so the picker's queries can find them. One
 * test types a query, waits for the single matching row, taps it and reads the text, latitude and
 * longitude in the result intent. The other grants location permissions, feeds a simulated GPS fix
 * near one place and taps the current-location button. Both wait for the activity to finish before
 * reading its result, and tearDown stops the server after each test.
 */
package com.velberia.dogether.locationPicker;

import static com.velberia.dogether.TestSupport.startServer;
import static com.velberia.dogether.TestSupport.tap;
import static com.velberia.dogether.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.locationPicker.PickLocation;
import com.velberia.dogether.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Picking a location: by searching a place, or by the current place. */
@RunWith(RobolectricTestRunner.class)
public class PickLocationTest {

    private PickLocation picker;

    @Before
    public void setUp() {
        startServer();
        // inside the box the search favours, and one outside it
        StubServer.addPlace("Broomfield Commons", "13th Ave", "Broomfield", "US", 39.93, -105.09);
        StubServer.addPlace("Pearl Street Mall", "Pearl St", "Boulder", "US", 40.0176, -105.2797);
        picker = Robolectric.buildActivity(PickLocation.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void aSearchedPlaceOutsideTheFavouredBoxIsReturnedWithItsCoordinates() throws Exception {
        ((EditText) picker.findViewById(R.id.search_location_query_text)).setText("pearl");
        final RecyclerView results = (RecyclerView) picker.findViewById(R.id.location_search_results_recyclerview);
        // The wait needs both an adapter and exactly one child row, which checks that the query
        // "pearl" matches only one of the two seeded places.
        waitFor(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter() != null && results.getChildCount() == 1;
            }
        });
        // The row's primary text is the place name alone; the street is added only in the returned
        // text.
        assertEquals("Pearl Street Mall", ((TextView) results.getChildAt(0).findViewById(R.id.place_autocomplete_primary_text)).getText().toString());

        // Clicking the row is what ends the activity, so the result is read only after isFinishing
        // turns true.
        results.getChildAt(0).performClick();
        waitFor(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The returned text joins the name and the street with a comma and a space, and each
        // coordinate must match its seed to within 1e-6 degrees.
        assertEquals("Pearl Street Mall, Pearl St", result.getStringExtra("results"));
        assertEquals(40.0176, result.getDoubleExtra("lat", 0), 1e-6);
        assertEquals(-105.2797, result.getDoubleExtra("lng", 0), 1e-6);
    }

    @Test
    public void theCurrentPlaceIsTheNearestOne() throws Exception {
        // The permissions are granted after setUp has already built the activity, but before the
        // button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) picker.getSystemService(Context.LOCATION_SERVICE);
        // The fix at 40.018, -105.28 is 0.0004 degrees of latitude and 0.0003 of longitude from
        // the Pearl Street seed, but 0.088 and 0.19 from Broomfield, so Pearl Street Mall is the
        // nearest place.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.018);
        here.setLongitude(-105.28);
        here.setTime(System.currentTimeMillis());
        // The GPS provider is enabled before the fix is simulated, so the fix comes from an
        // enabled provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(here);

        tap(picker.findViewById(R.id.pick_current_location_button));
        waitFor(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.isFinishing();
            }
        });
        Intent result = shadowOf(picker).getResultIntent();
        // startsWith allows text after the name, such as the street that the search test sees
        // appended.
        assertTrue(result.getStringExtra("results").startsWith("Pearl Street Mall"));
        assertEquals(40.0176, result.getDoubleExtra("lat", 0), 1e-6);
    }

}
