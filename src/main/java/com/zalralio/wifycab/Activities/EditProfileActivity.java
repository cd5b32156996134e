/*
 * Lets the user edit the profile passed in the "profile_map" intent extra: name, email, city, zip,
 * state and photo. A state list loads asynchronously into a spinner with two header rows in front,
 * and a cropped photo is downscaled to a thumbnail for preview. Saving asks for confirmation and
 * validates the email. It then opens a non-cancelable progress dialog and writes the updated map
 * through StorageManager. With no new photo it calls updateProfileData right away; with one it
 * first uploads the file under a random name and updates afterwards. Success or "go back" returns
 * to MainPageActivity.
 */
package com.zalralio.wifycab.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Activities.MainPageUser.URLs;
import com.zalralio.wifycab.Backend.ConnectionUtils.UploadFile;
import com.zalralio.wifycab.Backend.Utilities.CropImage.CropImage;
import com.zalralio.wifycab.Backend.Utilities.CropImage.CropImageView;
import com.zalralio.wifycab.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditProfileActivity extends AppCompatActivity{

    /**
     * Used both to fetch the state list and to send the profile update.
     */
    Connector connector;
    CircleImageView image;
    Button upload_image, save_details;
    TextView name, email, city, zip;
    Spinner country, state;
    DotProgressBar image_loader;
    Bitmap profileImage;
    /**
     * Null until a crop succeeds; once set, saveDetails takes the photo-upload path.
     */
    Uri profileUri;
    /**
     * Updated in place by saveDetails before it is stored, so the stored profile carries the
     * edited values.
     */
    Map<String, String> profileMap;
    /**
     * Each pair's first is the id matched against the stored state, and second is the shown name.
     * List index i sits at spinner position i + 2. It stays empty until the server answers, which
     * saveDetails uses to tell that no list arrived.
     */
    List<Pair<String, String>> stateList = new ArrayList<>();
    /**
     * These three are created in showUploadProgress, so they are null until the first save.
     */
    ProgressBar progress_bar;
    TextView progress_info;
    MaterialStyledDialog progress_dialog;

    /**
     * Target pixel size for the longest side, used by getThumbnail to pick a sample size.
     */
    private int THUMBNAIL_SIZE = 100;
    String s_mobile, s_name, s_email, s_country, s_state, s_city, s_zip, s_photo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("");

        connector = new Connector(this);
        upload_image = (Button) findViewById(R.id.edit_profile_upload);
        save_details = (Button) findViewById(R.id.edit_profile_savedetails);
        image = (CircleImageView) findViewById(R.id.edit_profile_image);
        name = (TextView) findViewById(R.id.edit_profile_name);
        email = (TextView) findViewById(R.id.edit_profile_email);
        country = (Spinner) findViewById(R.id.edit_profile_country);
        state = (Spinner) findViewById(R.id.edit_profile_state);
        city = (TextView) findViewById(R.id.edit_profile_city);
        zip = (TextView) findViewById(R.id.edit_profile_zip);
        image_loader = (DotProgressBar) findViewById(R.id.edit_profile_image_loader);

        upload_image.setOnClickListener(upload_image_click);
        save_details.setOnClickListener(save_details_click);

        // Unchecked cast. setDatas calls equalsIgnoreCase on the email, city, zip and photo
        // values, so those keys must be present.
        profileMap = (Map<String, String>) getIntent().getSerializableExtra("profile_map");

        setDatas();
    }

    View.OnClickListener upload_image_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                // Square crop with an oval shape, saved as PNG at a requested 256x256. The result
                // comes back in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                        .setRequestedSize(256, 256)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .start(EditProfileActivity.this);
        }
    };

    View.OnClickListener save_details_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the positive button goes on to saveDetails. "NOPE" sits in the neutral slot and
            // just closes the dialog.
            showMessage("Are you sure ?", "You want to upload the relevant details specified", "YEAH SURE"
                    , new MaterialDialog.SingleButtonCallback() {@Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    saveDetails();
                }
            }, "NOPE", new MaterialDialog.SingleButtonCallback() {@Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }}, null, null);
        }
    };

    private void setDatas() {

        s_mobile = profileMap.get("mobile");
        s_name = profileMap.get("name");
        s_email = profileMap.get("email");
        s_country = profileMap.get("country");
        s_state = profileMap.get("state");
        s_city = profileMap.get("city");
        s_zip = profileMap.get("zip");
        s_photo = profileMap.get("photo");

        name.setText(s_name);
        // An empty value and the literal text "null" both count as missing, so a hint is shown
        // instead.
        if(!s_email.equalsIgnoreCase("") && !s_email.equalsIgnoreCase("null")){
            email.setText(s_email);
        } else {
            email.setText("");
            email.setHint("Enter your email address");
        }
        if(!s_city.equalsIgnoreCase("") && !s_city.equalsIgnoreCase("null")){
            city.setText(s_city);
        } else {
            city.setText("");
            city.setHint("Enter your city");
        }
        if(!s_zip.equalsIgnoreCase("") && !s_zip.equalsIgnoreCase("null")){
            zip.setText(s_zip);
        } else {
            zip.setText("");
            zip.setHint("Enter you ZIP or Postal code");
        }
        // The photo name is appended to URLs.home + URLs.data. While it loads, the image is dimmed
        // to 0.15 with the dot loader shown. Both callbacks restore full opacity, and on error the
        // default drawable replaces it.
        if(!s_photo.equalsIgnoreCase("") && !s_photo.equalsIgnoreCase("null")){
            image_loader.setVisibility(View.VISIBLE);
            image.setAlpha(0.15f);
            Picasso.with(this)
                    .load(URLs.home + URLs.data + s_photo)
                    .placeholder(R.drawable.profile_image)
                    .into(image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            image.setAlpha(1.0f);
                            image_loader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            image.setAlpha(1.0f);
                            image_loader.setVisibility(View.GONE);
                            image.setImageResource(R.drawable.profile_image);
                        }
                    });
        } else {
            image_loader.setVisibility(View.GONE);
        }

        // One-item placeholder until states arrive. Only position 0 exists then, so the selection
        // listener never indexes the empty stateList.
        String t[] = { "Loading states..." };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, t);
        state.setAdapter(adapter);

        // Asks for the states of the fixed value "99", the same value written to s_country
        // whenever a state is picked or saved.
        connector.getState("99", new Connector.OnGetStateListener() {
            @Override
            public void onSuccess(List<Pair<String, String>> statePairs) {
                stateList = statePairs;
                int i;
                // Two extra slots for the header rows. For example, 3 states give an array of 5,
                // and the state at list index 1 lands at position 3.
                String[] state = new String[statePairs.size() + 2];
                state[0] = "Select state";
                state[1] = "---------------------------------------------------------------------------------";
                int selectedState = 0;
                for(i=0; i<statePairs.size(); i++){
                    state[i + 2] = statePairs.get(i).second;

                    // Matches on the id, not the shown name. If several match, the last one wins;
                    // with no match the selection stays at 0, "Select state".
                    if(s_state.equalsIgnoreCase(statePairs.get(i).first)){
                        selectedState = i + 2;
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditProfileActivity.this, android.R.layout.simple_spinner_dropdown_item, state);
                EditProfileActivity.this.state.setAdapter(adapter);
                EditProfileActivity.this.state.setSelection(selectedState);
            }

            // On failure the placeholder adapter stays and stateList stays empty, so saveDetails
            // keeps the stored state.
            @Override
            public void onFailure(String reason) {

            }
        });

        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 and 1 are the header rows. Picking the separator at 1 moves back to
                // 0, and a real pick stores that state's id at list index i - 2.
                if (i!=0 && i!=1) {
                    EditProfileActivity.this.s_country = "99";
                    EditProfileActivity.this.s_state = stateList.get(i - 2).first;
                } else if (i==1) {
                    state.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void saveDetails() {

        // Fields are read again at save time, so a retry from the failure dialog picks up any new
        // edits.
        s_name = name.getText().toString();
        s_email = email.getText().toString();
        // An empty email also fails the pattern, so an email is required. The warning shows in the
        // field in red for 2000 ms, then the field is cleared, and nothing is saved.
        if (!emailValidator(s_email)){
            email.setText("Invaild email");
            email.setTextColor(Color.RED);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    email.setTextColor(Color.BLACK);
                    email.setText("");
                }
            }, 2000);
            return;
        }

        // Must run before either path, because every callback below uses progress_bar,
        // progress_info and progress_dialog.
        showUploadProgress();

        s_country = "99";
        // A header row means no state was chosen, which is stored as an empty string. Until the
        // state list has arrived the spinner holds only its placeholder, so the stored state stays.
        if (stateList.isEmpty()) {
            s_state = profileMap.get("state");
        } else if(state.getSelectedItemPosition()==0 || state.getSelectedItemPosition()==1){
            s_state = "";
        } else {
            s_state = stateList.get(state.getSelectedItemPosition() - 2).first;
        }
        s_city = city.getText().toString();
        s_zip = zip.getText().toString();

        profileMap.put("name", s_name);
        profileMap.put("email", s_email);
        profileMap.put("country", s_country);
        profileMap.put("state", s_state);
        profileMap.put("city", s_city);
        profileMap.put("zip", s_zip);

        // Without a new photo the map is stored and the update sent at once. The dialog is
        // dismissed on success, failure and network error alike.
        if (profileUri==null){
            new StorageManager(this).SaveProfile(profileMap);
            // Hidden because there is no upload progress to report on this path.
            progress_bar.setVisibility(View.INVISIBLE);
            progress_info.setText("Updating data...Please donot exit");
            connector.updateProfileData(new Connector.OnUpdateProfileListener() {
                @Override
                public void onUpdateSuccess(boolean newStateUpdated) {
                    progress_dialog.dismiss();
                    showProfileDataUpdateSuccess();
                }

                @Override
                public void onUpdateFailure() {
                    progress_dialog.dismiss();
                    showProfileDataUpdateFailure("");
                }

                @Override
                public void onVolleyError(String reason) {
                    progress_dialog.dismiss();
                    showProfileDataUpdateFailure("");
                }
            });

        } else {
            Random rnd = new Random(System.currentTimeMillis());
            // nextInt(2) + 1 is 1 or 2, times 10000, plus 0..9999, giving 10000..29999. For
            // example, 1 and 345 give 2 * 10000 + 345 = "20345.png". The numbers are added before
            // ".png" is joined.
            String photo = (rnd.nextInt(2) + 1) * 10000 + rnd.nextInt(10000) + ".png";
            // The new name goes into the map before saving, so the stored profile points at the
            // uploaded file.
            profileMap.put("photo", photo);
            new StorageManager(this).SaveProfile(profileMap);
            // Uploads the cropped file at profileUri's path. The profile update runs only once the
            // upload reports finish.
            new UploadFile(this).UploadFile(photo, "customer", profileUri.getPath(),
                    new UploadFile.OnUploadFileListener() {
                        @Override
                        public void onUploadStart() {
                            progress_bar.setProgress(0);
                            progress_info.setText("Updating data 0%");
                        }

                        @Override
                        public void onUploadProgress(int progress) {
                            // Shown on the first progress event, because showUploadProgress starts
                            // the bar as GONE.
                            progress_bar.setVisibility(View.VISIBLE);
                            progress_bar.setProgress(progress);
                            progress_info.setText("Updating data " + String.valueOf(progress) + "%");
                        }

                        @Override
                        public void onUploadFinish(String result) {
                            // The result string is not inspected; the profile update follows on
                            // every finish.
                            progress_bar.setVisibility(View.INVISIBLE);
                            progress_info.setText("Updating data...Please donot exit");
                            connector.updateProfileData(new Connector.OnUpdateProfileListener() {
                                @Override
                                public void onUpdateSuccess(boolean newStateUpdated) {
                                    showProfileDataUpdateSuccess();
                                    progress_dialog.dismiss();
                                }

                                @Override
                                public void onUpdateFailure() {
                                    progress_dialog.dismiss();
                                    showProfileDataUpdateFailure("");
                                }

                                @Override
                                public void onVolleyError(String reason) {
                                    progress_dialog.dismiss();
                                    showProfileDataUpdateFailure("");
                                }
                            });
                        }
                    });
        }
    }

    private void showUploadProgress(){
        // Built fresh on each save, so a retry replaces the previous dialog's views held in the
        // fields.
        View v = getLayoutInflater().inflate(R.layout.update_profile_layout, null);
        progress_info = (TextView) v.findViewById(R.id.upload_profile_info);
        progress_bar = (ProgressBar) v.findViewById(R.id.upload_profile_progress);
        progress_bar.setVisibility(View.GONE);
        progress_dialog = new MaterialStyledDialog.Builder(this)
                .setCustomView(v)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(null)
                .setDescription(null)
                .setHeaderDrawable(R.drawable.dialog_background)
                .show();
        // Not cancelable, so only an update callback can close it and the user cannot leave
        // mid-save.
        progress_dialog.setCanceledOnTouchOutside(false);
        progress_dialog.setCancelable(false);
    }

    private void showProfileDataUpdateSuccess(){
        showMessage("Success", "Profile data successfully updated...",
                "DISMISS", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Leaves through onBackPressed, which opens MainPageActivity.
                        onBackPressed();
                    }
                }, null, null, null, null);
    }

    private void showProfileDataUpdateFailure(String reason){
        // Every caller passes an empty reason, so only the fixed text shows. TRY AGAIN reruns
        // saveDetails, which re-reads the fields and opens a new progress dialog.
        showMessage("Error", "Something went wrong. Please try again..." + "\n" + reason,
                "TRY AGAIN", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        saveDetails();
                    }
                }, "GO BACK", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                }, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only crop results are handled. A result that is neither OK nor the crop error code, such
        // as a cancel, changes nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // The thumbnail is only for preview; the upload uses the full cropped file at
                    // resultUri.
                    profileImage = getThumbnail(resultUri);
                    image.setImageBitmap(profileImage);
                    // Setting profileUri makes the next save take the photo-upload path, once the
                    // photo has been read and shown.
                    profileUri = resultUri;
                } catch (IOException e) {
                    showMessage("Error", "The photo could not be read..." + "\n" + e.getMessage(),
                            "DISMISS", null, null, null, null, null);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                showMessage("Error", "The photo could not be cropped..." + "\n" + result.getError().getMessage(),
                        "DISMISS", null, null, null, null, null);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Every exit from this screen opens MainPageActivity and finishes this one, including the
        // up arrow and the dialogs' back buttons.
        startActivity(new Intent(this, MainPageActivity.class));
        finish();
        super.onBackPressed();
    }

    /**
     * Decodes in two passes. The first reads only the bounds without allocating pixels. The stream
     * is then reopened, since the first pass consumed it, and decoded with a power-of-two sample
     * size. It returns null when the bounds cannot be read, reported as -1. For example, 1000x600
     * gives size 1000, ratio 1000 / 100 = 10, and sample 8, which decodes to about 125x75.
     */
    public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {
        InputStream input = this.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

        // Integer division truncates before the value becomes a double, so for example 250 / 100
        // gives 2. Sizes of 100 or less give 1.0, which decodes at full size.
        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = this.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // highestOneBit rounds down to a power of two, so 10 gives 8. A ratio below 1 floors to 0,
        // which would be an invalid sample size, so it is mapped to 1.
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if(k==0) return 1;
        else return k;
    }

    /**
     * The dialog is built and shown in one step and returned already showing. Callers pass null
     * for any button and callback they do not use.
     */
    public Dialog showMessage(String title, String description, String positiveButton,
                              MaterialDialog.SingleButtonCallback positiveCallback, String neutralButton,
                              MaterialDialog.SingleButtonCallback neutralCallback, String negativeButton,
                              MaterialDialog.SingleButtonCallback negativeCallback){

        return new MaterialStyledDialog.Builder(this)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(title)
                .setDescription(description)
                .setHeaderDrawable(R.drawable.dialog_background)
                .onPositive(positiveCallback)
                .setPositiveText(positiveButton)
                .onNeutral(neutralCallback)
                .setNeutralText(neutralButton)
                .onNegative(negativeCallback)
                .setNegativeText(negativeButton)
                .show();
    }

    public boolean emailValidator(String email)
    {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        // The pattern is compiled again on every call.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
