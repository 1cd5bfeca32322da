/*
 * Robolectric tests that drive the host's listing screens by tapping their views, then check both
 * the screen's reaction and the listing record the local server keeps in its Store. Each step
 * helper fills one screen as a host would and returns the Intent that screen starts next, so the
 * helpers chain into a whole listing. The screens and tests share state through the saved
 * preferences (auth fields, "property_id", "on_stage") and through the server's Store, which tests
 * read and seed directly. A test signs in and sets the listing in preferences before launching a
 * screen, because the screens read them at start.
 */
package com.nortezo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nortezo.activities.PropertyDescriptionActivity;
import com.nortezo.drag_view.DynamicGridView;
import com.nortezo.fragment.PinLocationFragment;
import com.nortezo.host_activities.*;
import com.nortezo.host_model.PhotosModelClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;

import backend.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Host: become a host, the listing checklist and its steps (location, basics, description, amenities, pricing, photos), publish. */
public class HostListingTest extends AppTest {

    // ------------------------------------------------------------ jobs

    @Test
    public void becomeAHostAsksLocationRoomTypeAndGuestsThenOpensTheChecklist() {
        // User 4 has no listing yet; the Get Started button checks location, room type and guest
        // count in that order, so each snackbar names the first field still empty.
        signIn(4);
        HostActivity a = launch(HostActivity.class);
        click(a, R.id.btn_getStarted);
        assertEquals("Enter your Location", lastSnack(a));
        type(a, R.id.et_location, "Goa");
        click(a, R.id.btn_getStarted);
        assertEquals("Enter your Room Type", lastSnack(a));
        // Row 1 of the room type sheet and row 3 of the guest sheet are the labels asserted just
        // below ("Entire House", "4 Guests").
        choose(a, R.id.et_type, 1);
        click(a, R.id.btn_getStarted);
        assertEquals("Enter Number of Guests", lastSnack(a));
        choose(a, R.id.et_guests, 3);
        assertEquals("Entire House", text(a, R.id.et_type));
        assertEquals("4 Guests", text(a, R.id.et_guests));
        click(a, R.id.btn_getStarted);
        // Once all three fields are set, the next screen started is the checklist.
        assertEquals(ReadyToHostActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void checklistShowsDoneStepsOpensTheNextPreviewsAndPublishes() {
        signIn(1);
        // Listing 11 belongs to user 1; the checklist reads its id and progress from preferences,
        // not from the intent.
        prefs().saveData("property_id", "11");
        prefs().saveData("on_stage", "6"); // amenities done, pricing next
        ReadyToHostActivity r = launch(ReadyToHostActivity.class, new Intent(app(), ReadyToHostActivity.class)
                .putExtra("from_listing", "1").putExtra("final", "finished"));
        // With amenities done, the amenities row shows its edit link, pricing shows continue, and
        // pricing has no edit link yet.
        assertEquals(View.VISIBLE, r.findViewById(R.id.ll_edit_amenities).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.ll_continue_price_and_terms).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.ll_edit_price_and_terms).getVisibility());

        click(r, R.id.tv_preview);
        assertEquals(PropertyDescriptionActivity.class.getName(), nextStarted(r).getComponent().getClassName());
        // The preview hands the listing to the property page by saving its id under the "id" key.
        assertEquals("11", prefs().getData("id"));

        click(r, R.id.ll_continue_price_and_terms);
        Intent pricing = nextStarted(r);
        assertEquals(HostBasicPricingActivity.class.getName(), pricing.getComponent().getClassName());
        // The "property_id" extra carries the step number of the screen ("4" for pricing), while
        // "my_property_id" carries the listing id.
        assertEquals("4", pricing.getStringExtra("property_id"));
        assertEquals("11", pricing.getStringExtra("my_property_id"));
        // pricing comes after amenities (6) in the checklist, so it is still to do: Next, not Update
        HostBasicPricingActivity p = launch(HostBasicPricingActivity.class, pricing);
        // Waits for the pricing screen's load request to finish before its button label is read.
        answered();
        assertEquals("Next", text(p, R.id.tv_next));

        // Launched with no extras, so the checklist works only from preferences.
        ReadyToHostActivity r2 = launch(ReadyToHostActivity.class);
        click(r2, R.id.tv_next);
        assertEquals(HostPublishListingActivity.class.getName(), nextStarted(r2).getComponent().getClassName());
    }

    @Test
    public void locationIsPinnedOnTheMapAndMakesTheListing() {
        signIn(4);
        HostAddPropertyLocationActivity a = launch(HostAddPropertyLocationActivity.class, stepIntent(HostAddPropertyLocationActivity.class, "1", ""));
        // Lets the step start up and issue its location permission request.
        shadowOf(getMainLooper()).idle();
        // the first visit asks for the location; the grant lets the map take taps
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Consumes the started activity so later calls to nextStarted see the step's own
        // navigation.
        shadowOf(a).getNextStartedActivity(); // the permission prompt
        grant();
        // The grant is delivered by hand with request code 2 after the app-level permissions are
        // granted.
        a.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        // back closes the pin screen, not the step
        tapMap(a);
        // Tapping the map opens the pin fragment over the step in the fragment container.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof PinLocationFragment);
        a.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
        assertFalse(a.isFinishing());

        // doLocation fills every field and pins the map; the step then starts basics with step
        // number "2".
        Intent next = doLocation(a);
        assertEquals(HostPropertyBasicsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("property_id"));
        // The step saved the new listing's id to preferences, so that id finds the record the
        // server created.
        Store.Property p = server.store().properties.get(Integer.parseInt(prefs().getData("property_id")));
        assertEquals(4, p.userId);
        assertEquals("India", p.country);
        assertEquals("Baga Road", p.address);
        assertEquals("Calangute", p.city);
        assertEquals("403516", p.zipCode);
        // The server joins street, city, state with zip, and country into one location string.
        assertEquals("Baga Road, Calangute, Goa 403516, India", p.location);
        assertEquals(15.5494, p.lat, 1e-6);
        assertEquals(73.7535, p.lng, 1e-6);
        // Stage 1 means location is done.
        assertEquals(1, p.onStage);
        // back on the checklist, location is done and basics is next
        ReadyToHostActivity r = launch(ReadyToHostActivity.class);
        assertEquals(View.VISIBLE, r.findViewById(R.id.ll_edit_address).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.ll_continue_basics).getVisibility());
    }

    @Test
    public void basicsSendEveryBedroomsBedsAndTheCommonSpacesInTheBedTotal() {
        // Seeds a stage-1 listing for user 4 so basics has a listing to update.
        Store.Property p = newListing(1);
        HostPropertyBasicsActivity a = launch(HostPropertyBasicsActivity.class, stepIntent(HostPropertyBasicsActivity.class, "2", ""));
        Intent next = doBasics(a);
        assertEquals(HostDescriptionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("property_id"));
        assertEquals("Bungalow", p.propertyType);
        assertEquals(4, p.guestCount);
        assertEquals("Entire House", p.roomType);
        assertEquals("900", p.propertySize);
        assertEquals(1.5, p.bathroomCount, 0);
        assertEquals(2, p.bedroomCount);
        // Four bed entries are sent, one per bed added by doBasics, and the total counts the
        // common-space sofa bed as well.
        assertEquals(4, p.bedCount); // bedroom 1: double + single, bedroom 2: queen, common: sofa
        assertEquals(4, p.beds.size());
        assertEquals(2, p.onStage);
    }

    @Test
    public void aBedroomsBedPickerIsRestoredWhenTheScreenIsRecreatedAndSavesItsBeds() {
        newListing(1);
        ActivityController<HostPropertyBasicsActivity> c = Robolectric.buildActivity(HostPropertyBasicsActivity.class,
                stepIntent(HostPropertyBasicsActivity.class, "2", "")).setup();
        // Row 1 of the bedrooms sheet gives two bedrooms, so the bedroom list has rows 0 and 1.
        choose(c.get(), R.id.et_bedrooms, 1);
        // Opens the bed picker of the second bedroom.
        row(c.get(), R.id.rv_bedrooms, 1).findViewById(R.id.tv_edit).performClick();
        shadowOf(getMainLooper()).idle();
        c.recreate(); // as on rotation
        shadowOf(getMainLooper()).idle();
        // After recreation the fragment manager restores the picker, which must still be titled
        // for the bedroom it was opened for.
        View picker = c.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        assertEquals("Bedroom 2", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
        picker.findViewById(R.id.tv_add_double_bed).performClick();
        picker.findViewById(R.id.tv_done).performClick();
        shadowOf(getMainLooper()).idle();
        // Done on the restored picker must reach the recreated activity's bedroom row, so the
        // second row now counts one bed.
        assertEquals("Total Beds: 1", ((TextView) row(c.get(), R.id.rv_bedrooms, 1).findViewById(R.id.tv_bedroom_bed_count)).getText().toString());
    }

    @Test
    public void descriptionSavesTitleAndText() {
        Store.Property p = newListing(2);
        HostDescriptionActivity a = launch(HostDescriptionActivity.class, stepIntent(HostDescriptionActivity.class, "3", ""));
        Intent next = doDescription(a);
        assertEquals("22", text(a, R.id.tv_title_count)); // 36 less the 14 characters typed
        assertEquals(HostAmenitiesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Lagoon Cottage", p.title);
        assertEquals("A quiet cottage by the lagoon.", p.description);
        assertEquals(3, p.onStage);
    }

    @Test
    public void amenitiesAreChosenFromTheList() {
        Store.Property p = newListing(3);
        // Launched without an intent: the amenities screen reads the listing from preferences.
        HostAmenitiesActivity a = launch(HostAmenitiesActivity.class);
        Intent next = doAmenities(a);
        assertEquals(HostBasicPricingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("property_id"));
        // The first two rows of the amenity list are checked, in that order.
        assertEquals(List.of("Wifi", "Kitchen"), p.amenities);
        // Amenities sets stage 6, while the pricing step in the next test sets stage 4.
        assertEquals(6, p.onStage);
    }

    @Test
    public void pricingIsSavedAndTheFeeTypesReachThePropertyPageAsCodes() throws Exception {
        Store.Property p = newListing(6);
        HostBasicPricingActivity a = launch(HostBasicPricingActivity.class, stepIntent(HostBasicPricingActivity.class, "4", ""));
        Intent next = doPricing(a);
        assertEquals(HostAddPhotosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("property_id"));
        assertEquals(90, p.pricePerNight, 0);
        assertEquals("Friday,Saturday", p.weekendDays);
        assertEquals("14:00", p.checkIn);
        assertEquals("11:00", p.checkOut);
        assertEquals("Moderate", p.cancellationPolicy);
        assertEquals(2, p.minDays);
        assertEquals(1, p.bookingType);
        assertEquals(4, p.onStage);
        // Marks the listing published before reading its page as user 2.
        p.published = true;
        JSONObject page = new JSONObject(get("get_property/" + p.id, 2)).getJSONObject("data");
        assertEquals("1", page.getString("cleaning_fee_type")); // Per Night
        // The cleaning fee type comes back as a code while the city fee type comes back as its
        // name.
        assertEquals("Per Guest", page.getString("city_fee_type"));
    }

    @Test
    public void photosAreAddedFromGalleryAndCameraThenTheCoverIsDraggedAndOneDeleted() throws Exception {
        Store.Property p = newListing(4);
        // Camera and storage permissions must be granted before the screen starts, so adding a
        // photo does not stop for a prompt.
        grant();
        HostAddPhotosActivity a = launch(HostAddPhotosActivity.class, stepIntent(HostAddPhotosActivity.class, "5", null));
        // The count argument is the grid size to wait for: one after the gallery photo, two after
        // the camera photo.
        addPhoto(a, false, 1);
        addPhoto(a, true, 2);
        assertEquals(2, p.photos.size());
        int second = p.photos.get(1).id;

        DynamicGridView grid = a.findViewById(R.id.dynamic_grid);
        // The options menu switches the grid into cover mode before the drag.
        click(a, R.id.iv_options);
        menu(a, R.id.cover_photo);
        // Long-pressing position 1 starts the drag, and the ACTION_UP touch ends it, which makes
        // the screen send the new order.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The server's photo list now starts with the second photo; answered waits for the
        // screen's request to close before the adapter is read.
        waitFor(() -> p.photos.get(0).id == second);
        answered();
        assertEquals(String.valueOf(second), ((PhotosModelClass) grid.getAdapter().getItem(0)).getmId());

        click(a, R.id.iv_options);
        menu(a, R.id.delete_photo);
        // In delete mode each cell shows a delete icon; a fresh view for position 1 is built to
        // reach it.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_delete).performClick();
        waitFor(() -> p.photos.size() == 1 && grid.getAdapter().getCount() == 1);
        assertEquals(second, p.photos.get(0).id);
        click(a, R.id.iv_options);
        menu(a, R.id.delete_photo);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).performClick();
        // Deleting the last photo brings back the empty add layout.
        waitFor(() -> p.photos.isEmpty() && a.findViewById(R.id.layout_add_photos).getVisibility() == View.VISIBLE); // the last one too
        // With no photos Next is hidden, so one photo is added again before moving on.
        assertEquals(View.GONE, a.findViewById(R.id.tv_next).getVisibility());
        addPhoto(a, false, 1);

        // Step 5 is the last, so Next goes to the publish screen instead of the checklist.
        click(a, R.id.tv_next);
        assertEquals(HostPublishListingActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void aReusedPhotoCellShowsItsOwnPhotoNotAnEarlierPendingOne() throws Exception {
        // Listing 11 already has two photos; ten more are added below.
        Store.Property p = doneListing();
        synchronized (server.store()) { // twelve photos: more than the grid shows at once
            for (int i = 0; i < 10; i++)
                p.photos.add(new Store.Photo(server.store().nextId(), server.store().saveImage("property11", "png",
                        Files.readAllBytes(Paths.get("stubs/server/images/grey.png")))));
        }
        HostAddPhotosActivity a = launch(HostAddPhotosActivity.class, stepIntent(HostAddPhotosActivity.class, "5", null));
        DynamicGridView grid = a.findViewById(R.id.dynamic_grid);
        // Waits until the first cell's image has loaded so there is a bitmap to compare against
        // later.
        waitFor(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_photo)).getDrawable() != null);
        ImageView cover = grid.getChildAt(0).findViewById(R.id.iv_photo);
        Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        int last = grid.getAdapter().getCount() - 1;
        assertTrue(grid.getLastVisiblePosition() < last); // its photo is not loaded yet
        // Binding the last position into the first cell's view starts a load for a photo not yet
        // cached.
        grid.getAdapter().getView(last, grid.getChildAt(0), grid); // the cell scrolls to the last photo
        // Rebinding the same view to position 0 must cancel or outrank that pending load.
        grid.getAdapter().getView(0, grid.getChildAt(0), grid); // and back before that photo arrives
        Bitmap[] arrived = new Bitmap[1];
        // Loads the last photo into a separate target only to learn when its image has arrived.
        Glide.with(a).load(((PhotosModelClass) grid.getAdapter().getItem(last)).getmImage_url()).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        arrived[0] = bitmap;
                    }
                });
        waitFor(() -> arrived[0] != null);
        // After the late image arrived, the cover cell still holds the cover's bitmap.
        assertSame(shown, ((BitmapDrawable) cover.getDrawable()).getBitmap());
    }

    @Test
    public void anInterruptedPermissionRequestLeavesThePhotosStepOpen() {
        newListing(4);
        HostAddPhotosActivity a = launch(HostAddPhotosActivity.class, stepIntent(HostAddPhotosActivity.class, "5", null));
        click(a, R.id.fab_add); // no permission yet: asked for
        // Empty permission and result arrays are what the platform delivers when a request is
        // interrupted; the step must stay open.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        shadowOf(getMainLooper()).idle();
        assertFalse(a.isFinishing());
    }

    @Test
    public void publishingMakesTheListingSearchableAndOpensTheDashboard() {
        signIn(1);
        // Listing 12 of user 1 is set unpublished so the click's effect can be seen.
        Store.Property p = server.store().properties.get(12);
        p.published = false;
        prefs().saveData("property_id", "12");
        HostPublishListingActivity a = launch(HostPublishListingActivity.class);
        click(a, R.id.tv_publish_listing);
        // Publishing leads to the host dashboard.
        assertEquals(HostNavigationActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(p.published);
    }

    @Test
    public void aDoneListingOpensEachStepInUpdateModeAndGoesBackToTheChecklist() {
        signIn(1);
        grant();
        prefs().saveData("property_id", "11");
        // Stage 5 marks every step done, so each step opens in update mode.
        prefs().saveData("on_stage", "5");
        Store.Property p = server.store().properties.get(11);

        // A non-empty "my_property_id" makes the step load listing 11 and show Update instead of
        // Next.
        HostAddPropertyLocationActivity loc = launch(HostAddPropertyLocationActivity.class, stepIntent(HostAddPropertyLocationActivity.class, "1", "11"));
        // Waits for the saved street to load before reading the spinner and the button.
        waitFor(() -> text(loc, R.id.et_street).equals("12 Beach Road, Calangute"));
        assertEquals("India", ((Spinner) loc.findViewById(R.id.spinnerCountry)).getSelectedItem());
        assertEquals("Update", text(loc, R.id.tv_next));
        type(loc, R.id.et_postal_code, "403517");
        click(loc, R.id.tv_next);
        // In update mode the step returns to the checklist instead of starting the next step.
        assertChecklist(loc);
        assertEquals("403517", p.zipCode);
        // The saved latitude is checked together with the new zip code.
        assertEquals(15.5439, p.lat, 1e-6);

        HostPropertyBasicsActivity basics = launch(HostPropertyBasicsActivity.class, stepIntent(HostPropertyBasicsActivity.class, "2", "11"));
        waitFor(() -> text(basics, R.id.et_bedrooms).equals("3 Bedrooms"));
        assertEquals("Bungalow", text(basics, R.id.et_property_type));
        assertEquals("Total Beds: 1", text(basics, R.id.tv_common_spaces_count));
        // Zeroing the count in the store shows that the update sends the bed total again.
        p.bedCount = 0;
        click(basics, R.id.tv_next);
        assertChecklist(basics);
        assertEquals(4, p.bedCount);

        HostDescriptionActivity desc = launch(HostDescriptionActivity.class, stepIntent(HostDescriptionActivity.class, "3", "11"));
        waitFor(() -> text(desc, R.id.et_listing_title).equals("Sea Breeze Villa"));
        type(desc, R.id.et_listing_title, "Sea Breeze Villa and Pool");
        click(desc, R.id.tv_next);
        assertChecklist(desc);
        assertEquals("Sea Breeze Villa and Pool", p.title);

        // Launched without an intent; Update appears once the saved amenities have loaded.
        HostAmenitiesActivity amen = launch(HostAmenitiesActivity.class);
        waitFor(() -> text(amen, R.id.tv_next).equals("Update"));
        click(amen, R.id.tv_next);
        assertChecklist(amen);

        HostBasicPricingActivity pricing = launch(HostBasicPricingActivity.class, stepIntent(HostBasicPricingActivity.class, "4", "11"));
        waitFor(() -> text(pricing, R.id.et_nightly_pricing).equals("120"));
        assertEquals("Update", text(pricing, R.id.tv_next));
        assertEquals("Flexible", text(pricing, R.id.et_cancellation_policy));
        type(pricing, R.id.et_nightly_pricing, "130");
        click(pricing, R.id.tv_next);
        assertChecklist(pricing);
        assertEquals(130, p.pricePerNight, 0);
        // The update keeps the saved fee types.
        assertEquals("Single Fee", p.cleaningFeeType);
        assertEquals("Per Night", p.cityFeeType);

        // A null id leaves out "my_property_id"; the photos step still opens in update mode from
        // preferences.
        HostAddPhotosActivity photos = launch(HostAddPhotosActivity.class, stepIntent(HostAddPhotosActivity.class, "5", null));
        DynamicGridView grid = photos.findViewById(R.id.dynamic_grid);
        // Waits until the grid shows as many photos as the store holds.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == p.photos.size());
        assertEquals("Update", text(photos, R.id.tv_next));
        click(photos, R.id.tv_next);
        // every step is done: the checklist offers the preview and Next, without the "final" extra
        Intent checklist = nextStarted(photos);
        assertEquals(ReadyToHostActivity.class.getName(), checklist.getComponent().getClassName());
        ReadyToHostActivity r = launch(ReadyToHostActivity.class, checklist);
        assertEquals(View.VISIBLE, r.findViewById(R.id.layout_preview).getVisibility());
    }

    @Test
    public void updateKeepsTheLoadedWeekendDaysWhenSaturdayIsTapped() {
        Store.Property p = doneListing();
        HostBasicPricingActivity a = launch(HostBasicPricingActivity.class, stepIntent(HostBasicPricingActivity.class, "4", "11"));
        waitFor(() -> text(a, R.id.et_nightly_pricing).equals("120"));
        // Saturday is already among the loaded days; the saved days must stay Friday,Saturday
        // after the tap.
        click(a, R.id.tv_day_saturday);
        click(a, R.id.tv_next);
        assertChecklist(a);
        assertEquals("Friday,Saturday", p.weekendDays);
    }

    @Test
    public void updateKeepsAHalfBathroom() {
        Store.Property p = doneListing();
        HostPropertyBasicsActivity a = launch(HostPropertyBasicsActivity.class, stepIntent(HostPropertyBasicsActivity.class, "2", "11"));
        waitFor(() -> text(a, R.id.et_bedrooms).equals("3 Bedrooms"));
        // A half-bathroom count loads as "2.5 Bathrooms" and must be saved back unchanged.
        assertEquals("2.5 Bathrooms", text(a, R.id.et_bathrooms));
        click(a, R.id.tv_next);
        assertChecklist(a);
        assertEquals(2.5, p.bathroomCount, 0);
    }

    @Test
    public void theCountryIsNamedInEnglishWhateverTheDeviceLanguage() {
        Locale before = Locale.getDefault();
        // German default locale; the finally block restores the old locale so later tests are
        // unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            Store.Property p = doneListing();
            grant();
            HostAddPropertyLocationActivity a = launch(HostAddPropertyLocationActivity.class, stepIntent(HostAddPropertyLocationActivity.class, "1", "11"));
            waitFor(() -> text(a, R.id.et_street).equals("12 Beach Road, Calangute"));
            // The spinner must still select the English country name under the German locale.
            assertEquals("India", ((Spinner) a.findViewById(R.id.spinnerCountry)).getSelectedItem());
            click(a, R.id.tv_next);
            assertChecklist(a);
            assertEquals("India", p.country);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void eachStepNamesItsMissingFieldAndTheServersRefusalIsShown() {
        signIn(4);
        grant();
        HostAddPropertyLocationActivity loc = launch(HostAddPropertyLocationActivity.class, stepIntent(HostAddPropertyLocationActivity.class, "1", ""));
        // The location step checks street, city, postal code and then the pin, in that order; no
        // state message appears once state is typed.
        click(loc, R.id.tv_next);
        assertEquals("Enter your Street", lastSnack(loc));
        type(loc, R.id.et_street, "Baga Road");
        click(loc, R.id.tv_next);
        assertEquals("Enter your City", lastSnack(loc));
        type(loc, R.id.et_city, "Calangute");
        type(loc, R.id.et_state, "Goa");
        click(loc, R.id.tv_next);
        assertEquals("Enter your ZIP/Postal Code", lastSnack(loc));
        type(loc, R.id.et_postal_code, "403516");
        click(loc, R.id.tv_next);
        // Every field is filled but the map is not pinned.
        assertEquals("Kindly Pin your Location in the Right Place", lastSnack(loc));

        HostPropertyBasicsActivity basics = launch(HostPropertyBasicsActivity.class, stepIntent(HostPropertyBasicsActivity.class, "2", ""));
        click(basics, R.id.tv_next);
        // Basics checks property type first.
        assertEquals("Enter your Property Type", lastSnack(basics));

        // no listing yet: the server refuses the step and its message is shown
        HostDescriptionActivity desc = launch(HostDescriptionActivity.class, stepIntent(HostDescriptionActivity.class, "3", ""));
        click(desc, R.id.tv_next);
        assertEquals("Enter your Title", lastSnack(desc));
        type(desc, R.id.et_listing_title, "Lagoon Cottage");
        click(desc, R.id.tv_next);
        assertEquals("Enter your Description", lastSnack(desc));
        type(desc, R.id.et_title_description, "A quiet cottage.");
        click(desc, R.id.tv_next);
        // The server's refusal arrives after the request, so the test waits for its snackbar.
        waitFor(() -> "Please add the location of your place first".equals(lastSnack(desc)));

        // A stage-3 listing lets the amenities screen load its list.
        newListing(3);
        HostAmenitiesActivity amen = launch(HostAmenitiesActivity.class);
        waitFor(() -> ((RecyclerView) amen.findViewById(R.id.rv_host_amenities)).getAdapter() != null);
        click(amen, R.id.tv_next);
        // Next with nothing checked shows the select-amenities string.
        assertEquals(amen.getString(R.string.select_amenities), lastSnack(amen));

        HostBasicPricingActivity pricing = launch(HostBasicPricingActivity.class, stepIntent(HostBasicPricingActivity.class, "4", ""));
        // Waits for the pricing screen's load request before tapping Next.
        answered();
        click(pricing, R.id.tv_next);
        assertEquals("Enter your Nightly Price", lastSnack(pricing));

        // an unfinished listing is not published
        HostPublishListingActivity pub = launch(HostPublishListingActivity.class);
        click(pub, R.id.tv_publish_listing);
        answered();
        // No screen is started and the listing stays unpublished, since this listing has not been
        // through every step.
        assertNull(shadowOf(pub).getNextStartedActivity());
        assertFalse(server.store().properties.get(Integer.parseInt(prefs().getData("property_id"))).published);
    }

    @Test
    public void aListingMadeThroughEveryStepIsFoundByTheTravellersSearch() throws Exception {
        signIn(4);
        grant();
        HostActivity host = launch(HostActivity.class);
        type(host, R.id.et_location, "Calangute");
        choose(host, R.id.et_type, 1);
        choose(host, R.id.et_guests, 3);
        click(host, R.id.btn_getStarted);
        // The checklist is launched with the exact intent Get Started produced.
        ReadyToHostActivity list = launch(ReadyToHostActivity.class, nextStarted(host));
        click(list, R.id.ll_continue_address);
        // Each step's returned intent launches the next step, so the extras pass along the chain
        // as in the app.
        Intent next = doLocation(launch(HostAddPropertyLocationActivity.class, nextStarted(list)));
        next = doBasics(launch(HostPropertyBasicsActivity.class, next));
        next = doDescription(launch(HostDescriptionActivity.class, next));
        next = doAmenities(launch(HostAmenitiesActivity.class, next));
        next = doPricing(launch(HostBasicPricingActivity.class, next));
        HostAddPhotosActivity photos = launch(HostAddPhotosActivity.class, next);
        addPhoto(photos, false, 1);
        click(photos, R.id.tv_next);
        HostPublishListingActivity pub = launch(HostPublishListingActivity.class, nextStarted(photos));
        click(pub, R.id.tv_publish_listing);
        assertEquals(HostNavigationActivity.class.getName(), nextStarted(pub).getComponent().getClassName());
        assertEquals("5", prefs().getData("on_stage")); // every step done

        // Searches by city and coordinates as traveller 2, as the traveller's app would.
        JSONArray found = new JSONObject(get("search-property/Calangute?lat=15.5439&lng=73.7553", 2)).getJSONArray("data");
        JSONObject mine = null;
        // Finds the new listing in the results by its title.
        for (int i = 0; i < found.length(); i++)
            if (found.getJSONObject(i).getString("title").equals("Lagoon Cottage")) mine = found.getJSONObject(i);
        assertNotNull(mine);
        assertEquals(prefs().getData("property_id"), mine.getString("property_id"));
        assertEquals(90, mine.getInt("price_per_night"));
        assertEquals(4, mine.getInt("total_guests"));
        assertEquals(4, mine.getInt("bed_count"));
        try (java.io.InputStream in = new URL(mine.getString("image_url")).openStream()) { // the upload, served back
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/images/blue.png")), in.readAllBytes());
        }
    }

    // ------------------------------------------------------------ the steps as a host does them

    private Intent doLocation(HostAddPropertyLocationActivity a) {
        // Lets the step finish starting before its spinner is used.
        shadowOf(getMainLooper()).idle();
        Spinner country = a.findViewById(R.id.spinnerCountry);
        // Looks up India by its position in the spinner's adapter instead of a fixed index.
        @SuppressWarnings("unchecked") int india = ((ArrayAdapter<String>) country.getAdapter()).getPosition("India");
        country.setSelection(india);
        // Idles so the spinner's selection callback runs before the fields are typed.
        shadowOf(getMainLooper()).idle();
        type(a, R.id.et_street, "Baga Road");
        type(a, R.id.et_city, "Calangute");
        type(a, R.id.et_state, "Goa");
        type(a, R.id.et_postal_code, "403516");
        tapMap(a);
        Fragment pin = a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) pin.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(getMainLooper()).idle();
        // The click sets the pin at these coordinates, which the location step then saves.
        map[0].performMapClick(new LatLng(15.5494, 73.7535));
        pin.getView().findViewById(R.id.tv_done).performClick();
        shadowOf(getMainLooper()).idle();
        // Done puts a single marker on the step's own map.
        assertEquals(1, a.mMap.getMarkers().size());
        click(a, R.id.tv_next);
        return nextStarted(a);
    }

    private Intent doBasics(HostPropertyBasicsActivity a) {
        // Row 1 is "Bungalow" and row 3 is four guests, as the basics test asserts.
        choose(a, R.id.et_property_type, 1);
        choose(a, R.id.et_guests, 3);
        choose(a, R.id.et_room_type, 0);
        type(a, R.id.et_property_size, "900");
        // Row 1 of the bathrooms sheet gives 1.5 bathrooms, and row 1 of the bedrooms sheet gives
        // two bedrooms.
        choose(a, R.id.et_bathrooms, 1);
        choose(a, R.id.et_bedrooms, 1);
        // Bedroom 1 gets two beds and bedroom 2 one, and the common spaces get a sofa bed: four
        // beds in all.
        beds(a, row(a, R.id.rv_bedrooms, 0).findViewById(R.id.tv_edit), R.id.tv_add_double_bed, R.id.tv_add_single_bed);
        beds(a, row(a, R.id.rv_bedrooms, 1).findViewById(R.id.tv_edit), R.id.tv_add_queen_bed);
        beds(a, a.findViewById(R.id.tv_common_edit), R.id.tv_add_sofabed_bed);
        // Each picker's Done has already updated its count label before Next is tapped.
        assertEquals("Total Beds: 1", text(a, R.id.tv_common_spaces_count));
        assertEquals("Total Beds: 2", ((TextView) row(a, R.id.rv_bedrooms, 0).findViewById(R.id.tv_bedroom_bed_count)).getText().toString());
        click(a, R.id.tv_next);
        return nextStarted(a);
    }

    private Intent doDescription(HostDescriptionActivity a) {
        type(a, R.id.et_listing_title, "Lagoon Cottage");
        type(a, R.id.et_title_description, "A quiet cottage by the lagoon.");
        click(a, R.id.tv_next);
        return nextStarted(a);
    }

    private Intent doAmenities(HostAmenitiesActivity a) {
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.rv_host_amenities)).getAdapter() != null);
        // A new listing shows Next, not Update.
        assertEquals("Next", text(a, R.id.tv_next));
        row(a, R.id.rv_host_amenities, 0).findViewById(R.id.check_box).performClick();
        row(a, R.id.rv_host_amenities, 1).findViewById(R.id.check_box).performClick();
        click(a, R.id.tv_next);
        return nextStarted(a);
    }

    private Intent doPricing(HostBasicPricingActivity a) {
        // Waits for the pricing screen's load request before typing.
        answered();
        assertEquals("Next", text(a, R.id.tv_next));
        type(a, R.id.et_nightly_pricing, "90");
        type(a, R.id.et_taxes, "10");
        // Friday is added to the default weekend days; the saved value becomes "Friday,Saturday".
        click(a, R.id.tv_day_friday);
        type(a, R.id.et_cleaning_fee, "20");
        // Cleaning is per night and the city fee per guest; the pricing test checks how these come
        // back.
        click(a, R.id.tv_clean_per_night);
        type(a, R.id.et_city_fee, "3");
        click(a, R.id.tv_city_per_guest);
        type(a, R.id.et_security_deposit, "100");
        // Rows 14 and 11 of the time sheets give check-in at 14:00 and check-out at 11:00.
        choose(a, R.id.et_check_in, 14);
        choose(a, R.id.et_check_out, 11);
        type(a, R.id.et_minimum_stay, "2");
        choose(a, R.id.et_cancellation_policy, 1);
        ((Switch) a.findViewById(R.id.switch_instant_book)).setChecked(true);
        click(a, R.id.tv_next);
        return nextStarted(a);
    }

    /** Add, pick from the gallery (or shoot), crop, and wait for the grid to show the upload. */
    private void addPhoto(HostAddPhotosActivity a, boolean camera, int count) throws Exception {
        click(a, R.id.fab_add);
        // The add button opens a dialog offering camera or gallery.
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.tv_camera : R.id.tv_gallery).performClick();
        Intent source = shadowOf(a).getNextStartedActivity();
        // For the camera, the screen names its output file in EXTRA_OUTPUT and the image is
        // written there; for the gallery, a temp file is returned as the result data.
        File picked = camera ? new File(((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : File.createTempFile("picked", ".png");
        png(picked);
        // The camera result carries no data, since the image is already in the file the screen
        // named.
        shadowOf(a).receiveResult(source, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(picked)));
        // The picked image is passed on to the crop screen.
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop's output file is written as well, because the screen uploads what the crop
        // returns.
        png(new File(out.getPath()));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        DynamicGridView grid = a.findViewById(R.id.dynamic_grid);
        // Waits until the upload is back in the grid, which holds the expected number of photos.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
    }

    // ------------------------------------------------------------ helpers

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the auth fields the screens send with each request, using the user's token from the
     * store, plus a currency code.
     */
    private static void signIn(int id) {
        prefs().saveData("authId", String.valueOf(id));
        prefs().saveData("authtoken", server.store().users.get(id).authToken);
        prefs().saveData("currency_code", "$");
    }

    /**
     * Grants location, camera and storage on the application, so the screens do not ask when
     * started.
     */
    private static void grant() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A listing of the signed-in traveller 4, made up to the given stage, as the step screen before leaves it. */
    private static Store.Property newListing(int onStage) {
        signIn(4);
        Store.Property p;
        // Locks the store because the server thread may read it at the same time.
        synchronized (server.store()) {
            p = server.store().newProperty(server.store().users.get(4));
            p.onStage = onStage;
        }
        // Saves the id to preferences, since the step screens read the listing from there.
        prefs().saveData("property_id", String.valueOf(p.id));
        return p;
    }

    /** Rahul's (user 1) listing 11, every step done, as the checklist leaves it before a step in update mode. */
    private static Store.Property doneListing() {
        // Signs in user 1 and sets listing 11 at stage 5 in preferences.
        signIn(1);
        prefs().saveData("property_id", "11");
        prefs().saveData("on_stage", "5");
        return server.store().properties.get(11);
    }

    private static Intent stepIntent(Class<?> screen, String step, String myId) {
        // The "property_id" extra is the step number; a null myId leaves "my_property_id" out,
        // otherwise it is set as given.
        Intent i = new Intent(app(), screen).putExtra("property_id", step);
        return myId == null ? i : i.putExtra("my_property_id", myId);
    }

    /** Taps a picker field, then the row of its bottom sheet. */
    private static void choose(Activity a, int field, int row) {
        // The field opens a bottom sheet whose list is the recycler_view; idling lets the pick
        // reach the field.
        click(a, field);
        row(a, R.id.recycler_view, row).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View row(Activity a, int rv, int position) {
        // Measuring and laying out at 1000 by 6000 pixels makes the RecyclerView bind its rows,
        // since an unlaid-out RecyclerView has no view holders to return.
        RecyclerView r = a.findViewById(rv);
        r.measure(0, 0);
        r.layout(0, 0, 1000, 6000);
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the bed picker with edit, adds one bed of each given kind, Done. */
    private static void beds(HostPropertyBasicsActivity a, View edit, int... adds) {
        // The edit click adds the picker fragment; idling commits it before the container is
        // searched.
        edit.performClick();
        shadowOf(getMainLooper()).idle();
        View picker = a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        for (int add : adds) picker.findViewById(add).performClick();
        picker.findViewById(R.id.tv_done).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void tapMap(HostAddPropertyLocationActivity a) {
        // A click on the map fragment's view opens the pin fragment.
        a.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Picks an item of the popup menu that is showing. */
    private static void menu(Activity a, int itemId) {
        shadowOf(getMainLooper()).idle();
        // The popup is the newest window, so the last view in the window manager's list is
        // searched for its ListView.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        ListView list = find(windows.get(windows.size() - 1), ListView.class);
        // Clicks the item whose menu id matches; with no match nothing is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) list.performItemClick(null, i, i);
        shadowOf(getMainLooper()).idle();
    }

    private static String lastSnack(Activity a) {
        // Idling lets a pending snackbar show before the texts are collected; null means no
        // snackbar was shown.
        shadowOf(getMainLooper()).idle();
        List<String> texts = snacks(a);
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /** Waits for the screen's request to be answered (its progress dialog closes). */
    private static void answered() {
        // The wait ends when no dialog was ever shown or the latest one is hidden.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void assertChecklist(Activity a) {
        // Consumes the next started activity and checks that it is the checklist.
        assertEquals(ReadyToHostActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    private static void png(File f) throws Exception {
        // Creates the parent folders, and REPLACE_EXISTING overwrites a file that already exists,
        // such as the temp file from createTempFile.
        f.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/images/blue.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** A call of the stand-in as the given user, as the traveller's app makes it. */
    private static String get(String path, int user) throws Exception {
        // Sends the client, user and token headers the server checks, and returns the body decoded
        // as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestProperty("clientId", "YOUR_CLIENT_ID");
        c.setRequestProperty("authId", String.valueOf(user));
        c.setRequestProperty("authToken", server.store().users.get(user).authToken);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
