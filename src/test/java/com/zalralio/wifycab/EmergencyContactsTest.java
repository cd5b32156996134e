/*
 * Drives the emergency contacts screen end to end under Robolectric. A ContentProvider registered
 * under the contacts authority answers the screen's lookups, and pick() plays the add button
 * together with the contact picker's reply. The test then checks the grid, the duplicate-number
 * dialog, the stored list, dialing, removal, and a later visit. The provider must be registered
 * and READ_CONTACTS granted before the screen is opened, because the screen queries contacts as
 * soon as a pick result arrives.
 */
package com.zalralio.wifycab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalralio.wifycab.Activities.EmergencyContactsActivity;
import com.zalralio.wifycab.Activities.MainPageActivity;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsTest {
    @Rule public ServerRule server = new ServerRule();

    /** The phone's contacts: id, name, number (null: none). */
    public static class Contacts extends ContentProvider {
        /**
         * Each row holds id, display name and phone number, and a row's index must be its id minus
         * one because query() indexes by the URI's last segment. Rows 1 and 3 share a number, and
         * row 4 has none.
         */
        static final String[][] PEOPLE = {{"1", "Asha Das", "9864000001"}, {"2", "Ravi Nath", "9864000002"},
                {"3", "Asha (office)", "9864000001"}, {"4", "No Number", null}};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A URI under the phones path (the path of CommonDataKinds.Phone.CONTENT_URI) returns
            // numbers; any other URI is treated as a single contact and returns one row.
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
                for (String[] p : PEOPLE)
                    if (p[2] != null && selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + p[0])) phones.addRow(new Object[]{p[2]});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI});
            // The last path segment is a 1-based id, so ".../contacts/3" reads PEOPLE[2]. A
            // non-numeric segment throws NumberFormatException, and an id outside 1 to 4 throws
            // ArrayIndexOutOfBoundsException.
            String[] p = PEOPLE[Integer.parseInt(uri.getLastPathSegment()) - 1];
            // HAS_PHONE_NUMBER is "0" only for a null number, so contact 4 reports no phone, and
            // PHOTO_URI is always null.
            contact.addRow(new Object[]{p[0], p[2] == null ? "0" : "1", p[1], null});
            return contact;
        }

        /**
         * Writes and type lookups are never answered: nothing is stored and no row is ever
         * changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Presses add, checks that the screen asked for ACTION_PICK on Contacts.CONTENT_URI, and hands
     * back RESULT_OK with the chosen contact's URI. The main looper is then idled so the activity
     * has handled the result before the caller asserts.
     */
    private void pick(EmergencyContactsActivity activity, int contactId) {
        activity.findViewById(R.id.emergency_contacts_add_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + contactId)));
        ShadowLooper.idleMainLooper();
    }

    private MaterialDialog latestDialog() {
        // Throws ClassCastException if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void contactsAreAddedFromThePhoneKeptRemovedAndCalled() throws Exception {
        // The provider is registered before the screen exists, so every contacts query of the
        // activity reaches Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        DrawerJobsTest.loggedIn("ASHA DAS");
        MainPageActivity home = HomeRun.startHome();
        EmergencyContactsActivity activity = DrawerJobsTest.open(DrawerJobsTest.choose(home, R.id.nav_call_emergency));
        GridView grid = activity.findViewById(R.id.emergency_contacts_grid_view);

        pick(activity, 1);
        pick(activity, 2);
        pick(activity, 4); // no phone number: ignored
        // Two tiles remain: contacts 1 and 2, since contact 4 has HAS_PHONE_NUMBER "0".
        assertEquals(2, grid.getAdapter().getCount());
        pick(activity, 3); // same number as contact 1
        // Contact 3 carries contact 1's number, so a dialog is shown instead of a third tile;
        // confirming it leaves the count at 2, so entries are told apart by number, not by id or
        // name.
        assertTrue(latestDialog().isShowing());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, grid.getAdapter().getCount());

        // The stored list keeps pick order, so index 1 is the second contact picked.
        ArrayList<HashMap<String, String>> sos = new StorageManager(activity).loadSOSContacts();
        assertEquals(2, sos.size());
        assertEquals("Ravi Nath", sos.get(1).get("name"));
        assertEquals("9864000002", sos.get(1).get("number"));

        // a tile: GIVE A CALL dials, REMOVE removes
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        shadowOf(grid).performItemClick(0);
        // The tile dialog's negative button is expected to start the dialer; the same dialog is
        // then used for the positive, removing action.
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tile 0 is the first contact picked, so the dial URI carries its number.
        assertEquals("tel:9864000001", dial.getDataString());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        // Only the second pick is left, and after the removal it is at index 0 of storage.
        assertEquals("Ravi Nath", new StorageManager(activity).loadSOSContacts().get(0).get("name"));

        // a new visit shows the kept contact
        activity = DrawerJobsTest.open(DrawerJobsTest.choose(home, R.id.nav_call_emergency));
        assertEquals(1, ((GridView) activity.findViewById(R.id.emergency_contacts_grid_view)).getAdapter().getCount());
    }
}
