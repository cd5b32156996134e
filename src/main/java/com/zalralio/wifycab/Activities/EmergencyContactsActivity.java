/*
 * Keeps a list of emergency contacts, picked from the device's address book, shown in a
 * three-column grid and saved through StorageManager. On create, saved contacts are loaded into
 * contactsModels, and the adapter is built on that same list. Every add or remove then goes
 * through refreshAdapter, which redraws the grid, saves the whole list again and hides the add
 * button once six or more contacts are held. Adding runs pickContact, which may first ask for
 * READ_CONTACTS; the picker's result comes back through onActivityResult into contactPicked.
 * Tapping a grid cell opens a dialog to remove that contact or open the dialer with its number.
 */
package com.zalralio.wifycab.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalralio.wifycab.Activities.MainPageUser.EmergencyContacts.EmergencyContactsAdapter;
import com.zalralio.wifycab.Activities.MainPageUser.EmergencyContacts.EmergencyContactsModel;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class EmergencyContactsActivity extends AppCompatActivity {
    GridView grid;
    EmergencyContactsAdapter adapter;
    /**
     * The adapter is built on this list object, so changing it and then calling refreshAdapter is
     * how the grid and the stored copy are updated.
     */
    ArrayList<EmergencyContactsModel> contactsModels = new ArrayList<>();
    CircleImageView add;
    /**
     * Created on first use by loadPrevContacts or storeNewContacts, whichever runs first.
     */
    StorageManager storageManager;

    /**
     * Request code that onActivityResult matches to route the picker's result to contactPicked.
     */
    private static final int CONTACT_PICKER = 1;
    /**
     * Request code that onRequestPermissionsResult matches to relaunch the picker once the
     * permission is granted.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contacts);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("");

        // The order matters. The list must be filled before initializeViews builds the adapter on
        // it. refreshAdapter uses adapter and add, so it must run after initializeViews. Here it
        // also saves the just-loaded list again and sets the add button's visibility.
        initializeArray();
        initializeViews();
        refreshAdapter();
    }

    private void initializeArray() {
        loadPrevContacts();
    }

    private void initializeViews() {
        grid = (GridView) findViewById(R.id.emergency_contacts_grid_view);
        // Three columns, each stretched to share the grid's full width, with 5 px gaps between
        // cells.
        grid.setNumColumns(3);
        grid.setColumnWidth(ActionBar.LayoutParams.MATCH_PARENT);
        grid.setVerticalSpacing(5);
        grid.setHorizontalSpacing(5);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setOnItemClickListener(gridItemClick);
        adapter = new EmergencyContactsAdapter(this, contactsModels);
        grid.setAdapter(adapter);
        add = (CircleImageView) findViewById(R.id.emergency_contacts_add_button);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickContact();
            }
        });
    }

    /**
     * The tapped position i is final so the dialog callbacks act on that same index. Buttons map
     * in showMessage order: REMOVE is positive, CANCEL neutral and GIVE A CALL negative.
     */
    AdapterView.OnItemClickListener gridItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                showMessage(null, "Are you sure you want to remove contact?\n" + adapter.getItem(i).getName() + ", " + adapter.getItem(i).getNumber(), "REMOVE", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Removing by index and then refreshing saves the shorter list; going from
                        // 6 to 5 contacts makes the add button visible again.
                        contactsModels.remove(i);
                        refreshAdapter();
                        dialog.dismiss();
                    }
                }, "CANCEL", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }, "GIVE A CALL", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call, so no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + adapter.getItem(i).getNumber()));
                        startActivity(intent);

                    }
                });

        }
    };

    /**
     * The single point after each list change. For example, 5 contacts plus one added gives size
     * 6, so add becomes GONE; removing one gives 5 and add becomes VISIBLE again.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        storeNewContacts();
        if (contactsModels.size()>=6)
            add.setVisibility(View.GONE);
        else
            add.setVisibility(View.VISIBLE);

    }

    public void pickContact() {

        // Runtime permission checks exist from API 23; older devices grant READ_CONTACTS at
        // install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                // Returns at once without opening the picker; onRequestPermissionsResult opens it
                // if the user grants access, so no second tap is needed.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);

            } else {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, CONTACT_PICKER);
            }
        } else { // Pre-Marshmallow
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, CONTACT_PICKER);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {

                // An empty result array, as when the request is interrupted, is treated the same
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, CONTACT_PICKER);

                } else {
                    Toast.makeText(this, "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including the user backing out of the picker, is only
        // logged and the list is left unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case CONTACT_PICKER:
                    contactPicked(data);
                    break;
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    /**
     * Reads the picked contact's id and HAS_PHONE_NUMBER flag from the returned row. Only a flag
     * of "1" goes on, to a query of the phone data table for that contact id, where the first
     * number found is used. A contact with no phone number adds nothing and shows no message.
     */
    private void contactPicked(Intent data) {

        Uri uri = data.getData();
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor.moveToFirst()) {

            int id = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
            String idResults = cursor.getString(id);

            int phoneExists = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            String phoneExistsResults = cursor.getString(phoneExists);

            if (phoneExistsResults.equalsIgnoreCase("1")) {

                // Query the contact's phone numbers and take the first one.
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + idResults, null, null);
                phones.moveToFirst();

                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phones.close();
                String phoneContactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String phoneContactPhoto = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                // Duplicates are found by comparing the number strings as stored, so the same
                // digits written with different spacing or prefixes do not match.
                boolean duplicate = false;
                for (int i=0; i<contactsModels.size(); i++) {
                    if (phoneNumber.equalsIgnoreCase(contactsModels.get(i).getNumber())) {
                        duplicate = true;
                        break;
                    }
                }

                if (duplicate) {
                    showMessage(null, "Contact already exists...", "OKAY", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }, null, null, null, null);
                } else {
                    EmergencyContactsModel model = new EmergencyContactsModel();
                    model.setName(phoneContactName);
                    model.setNumber(phoneNumber);
                    model.setPhoto(phoneContactPhoto);
                    // Appending and then refreshing saves the new list and may hide the add
                    // button.
                    contactsModels.add(model);
                    refreshAdapter();
                }
            }
        }
        // The outer cursor is closed whether or not a contact was added.
        cursor.close();
    }

    /**
     * Builds one styled dialog with up to three buttons, each given a label and a callback;
     * callers pass null for the slots they do not use, as contactPicked does for neutral and
     * negative.
     */
    public void showMessage(String title, String desc, String positive, MaterialDialog.SingleButtonCallback positiveCallback, String neutral, MaterialDialog.SingleButtonCallback neutralCallback, String negative, MaterialDialog.SingleButtonCallback negativeCallback) {
        new MaterialStyledDialog.Builder(this)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(title)
                .setDescription(desc)
                .setHeaderDrawable(R.drawable.dialog_background)
                .onPositive(positiveCallback)
                .setPositiveText(positive)
                .onNeutral(neutralCallback)
                .setNeutralText(neutral)
                .onNegative(negativeCallback)
                .setNegativeText(negative)
                .show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act exactly like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Each stored map becomes one model, read from the keys "name", "number" and "photo", and
     * appended to contactsModels. A null list from storage means nothing was saved, so the list
     * stays empty.
     */
    private void loadPrevContacts(){
        if (storageManager == null)
            storageManager = new StorageManager(this);
        ArrayList<HashMap<String, String>> prevContactsList = storageManager.loadSOSContacts();
        if (prevContactsList == null)
            return;
        for (HashMap<String, String> map : prevContactsList) {
            EmergencyContactsModel model = new EmergencyContactsModel();
            model.setName(map.get("name"));
            model.setNumber(map.get("number"));
            model.setPhoto(map.get("photo"));
            contactsModels.add(model);
        }
    }

    /**
     * Builds the full current list again with the same three keys that loadPrevContacts reads, so
     * the key names in both methods must stay the same. The whole list is passed on each call, not
     * only the changed entry.
     */
    private void storeNewContacts() {
        if (storageManager == null)
            storageManager = new StorageManager(this);
        ArrayList<HashMap<String, String>> contactsList = new ArrayList<>();
        for (EmergencyContactsModel model : contactsModels) {
            HashMap<String, String> currentContactMap = new HashMap<>();
            currentContactMap.put("name", model.getName());
            currentContactMap.put("number", model.getNumber());
            currentContactMap.put("photo", model.getPhoto());
            contactsList.add(currentContactMap);
        }
        storageManager.storeSOSContacts(contactsList);
    }

}
