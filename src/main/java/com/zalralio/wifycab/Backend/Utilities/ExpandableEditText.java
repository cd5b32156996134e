/*
 * Shows a place-picker input that sits as a square icon button when collapsed and animates its
 * width open to show either the chosen address or an autocomplete field. Typing in the
 * AutoCompleteTextView queries PlaceAutocompleteAdapter through a GeoDataClient. Tapping a
 * suggestion fetches the place by id, and mUpdateDetailsCallback stores the address and LatLng in
 * addr and pos and shows them through setText. expand and contract share isExpanded and isTextSet,
 * which pick the visible children, and compute widths from viewWidth and width, which stay 0 until
 * the posted adjustSize step runs.
 */
package com.zalralio.wifycab.Backend.Utilities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralio.wifycab.R;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

public class ExpandableEditText extends RelativeLayout
{
    /**
     * Guards expand and contract so a repeated call does nothing; it flips when the animation
     * starts, not when it ends.
     */
    boolean isExpanded;
	private boolean isInEditMode;
    /**
     * Current address; an empty string means no place is chosen, which the done handler reports as
     * a cancel.
     */
    private String addr = "";
    /**
     * Paired with addr; (0,0) is the unset value that clearText restores.
     */
    private LatLng pos = new LatLng(0,0);
    /**
     * Search bounds passed to the autocomplete adapter: latitude 25 to just under 28, longitude 91
     * to just under 92.
     */
    LatLngBounds BOUNDS_PLACE_SEARCH = new LatLngBounds(new LatLng(25, 91), new LatLng(27.99999, 91.99999));

    public interface OnSelectedListener{
        void onSelectedListener(String address, LatLng latLng);
    }

	public interface OnDoneListener{
	    void onSetLocation(String address, LatLng latLng);
	    void onCancelLocationSet();
    }

	/**
	 * Called from expand once its animation reaches the end value.
	 */
	OnSelectedListener onSelectedListener;
	PlaceAutocompleteAdapter textAdapter;
    Drawable icon;
    ImageView iconIv;
    Drawable correct;
    ImageView correctIv;
    Drawable edit;
    ImageView editIv;
    String defaultText;
    Typeface font;
    boolean isTextSet = false;
    AutoCompleteTextView textInput;
    TextView textView;
    LinearLayout linearLayout;
    ObjectAnimator scaleDown;
    /**
     * Receives getPlaceById results. It copies the first place's address and coordinates into
     * locals, releases the buffer, then stores them and shows them through setText. If the request
     * fails, the exception is swallowed and addr, pos and the display are left as they were.
     */
    private OnCompleteListener<PlaceBufferResponse> mUpdateDetailsCallback = new
            OnCompleteListener<PlaceBufferResponse>() {
                @Override
                public void onComplete(Task<PlaceBufferResponse> task) {
                    try {
                        PlaceBufferResponse places = task.getResult();
                        Place place = places.get(0);

                        String address = "";
                        Double lat = 0.0;
                        Double lon = 0.0;

                        address = place.getAddress().toString();
                        lat = place.getLatLng().latitude;
                        lon = place.getLatLng().longitude;

                        // The release comes only after the address and coordinates are copied out,
                        // so nothing below reads the buffer.
                        places.release();
                        addr = address;
                        pos = new LatLng(lat,lon);
                        setText(address,pos);
                    } catch (RuntimeRemoteException | RuntimeExecutionException e) {
                        // Request did not complete successfully
                        return;
                    }
                }
            };
    GeoDataClient geoClient;

    /**
     * Without attributes, the icons, hint text and font all stay null.
     */
    public ExpandableEditText(Context context) {
        super(context);
        getAttributes(null);
        setProperties();
        init();
    }

    /**
     * Reads the three drawables and the hint text from the ExpandableEditText styleable, then
     * recycles the TypedArray. The font is loaded only on this path, and a failed load leaves it
     * null.
     */
    private void getAttributes(AttributeSet attrs){
        if(attrs!=null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableEditText);
            icon = a.getDrawable(R.styleable.ExpandableEditText_placeIcon);
            correct = a.getDrawable(R.styleable.ExpandableEditText_correct);
            edit = a.getDrawable(R.styleable.ExpandableEditText_edit);
            defaultText = a.getString(R.styleable.ExpandableEditText_defaultText);
            a.recycle();
            font = null;
            try {
                font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/roboto_light.ttf");
            } catch (Exception e) {

            }
        }
    }

    private void setProperties() {

        this.setElevation(5);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    public ExpandableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttributes(attrs);
        setProperties();
        init();
    }

    /**
     * Builds the children in code. The icon sits at the start, and the correct and edit icons
     * share one right-aligned params object. The input and the display text share another params
     * object that places them right of the icon. The fixed ids 1000 to 1002 let the RIGHT_OF and
     * LEFT_OF rules refer to the icons. adjustSize is posted, so the text and action views keep
     * their default visibility until it runs and hides them.
     */
    @SuppressLint("ResourceType")
	public void init()
    {
        linearLayout = new LinearLayout(getContext());
        this.setBackgroundResource(R.drawable.input_places);
        iconIv = new ImageView(getContext());
        iconIv.setImageDrawable(icon);
        iconIv.setAlpha(0.75f);
        iconIv.setId(1000);
        LayoutParams iconParam = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        iconParam.setMargins(25,25,25,25);
        iconParam.addRule(RelativeLayout.ALIGN_PARENT_START);

        correctIv = new ImageView(getContext());
        correctIv.setImageDrawable(correct);
        correctIv.setAlpha(1f);
        correctIv.setId(1001);

        editIv = new ImageView(getContext());
        editIv.setImageDrawable(edit);
        editIv.setAlpha(1f);
        editIv.setId(1002);
        LayoutParams editParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        editParams.setMargins(5,5,10,5);
        editParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        textInput = new AutoCompleteTextView(getContext());
        // A fully transparent background lets the container's input_places drawable show through.
        textInput.setBackground(new ColorDrawable(0x00000000));
        textInput.setHint(defaultText);
        textInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textInput.setTypeface(font);
        textInput.setSingleLine();
        textInput.setTextSize(14);

        setTextAdapters();

        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setSingleLine();
        textView.setTypeface(font);
        textView.setTextSize(14);

        iconIv.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
        LayoutParams textParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        textParam.setMargins(5,0,5,0);
        textParam.addRule(RIGHT_OF, iconIv.getId());

        addView(linearLayout);
        addView(iconIv,iconParam);
        // Both action icons take the same spot at the parent's right; expand and edittext each
        // make only one of them visible.
        addView(correctIv,editParams);
        addView(editIv,editParams);
        addView(textInput,textParam);
        addView(textView,textParam);

        adjustSize();
        // Long-pressing the shown address switches to typing; returning false leaves the long
        // click unconsumed.
        textView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                edittext();
                return false;
            }
        });
        editIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edittext();
            }
        });
        // The default action collapses the view; setDoneListener replaces this listener.
        correctIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contract();
            }
        });
    }

    /**
     * Threshold 1 starts suggestions after the first typed character. A tapped suggestion starts
     * an async details lookup whose result arrives in mUpdateDetailsCallback.
     */
    private void setTextAdapters() {
        geoClient = Places.getGeoDataClient(this.getContext(),null);
        textAdapter = new PlaceAutocompleteAdapter(getContext(), geoClient,
                BOUNDS_PLACE_SEARCH,null);
        textInput.setAdapter(textAdapter);
        textInput.setThreshold(1);
        textInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Look up the full place details for the selected prediction
                AutocompletePrediction item = textAdapter.getItem(position);
                String placeID = item.getPlaceId();
                item.getPrimaryText(null);

                geoClient.getPlaceById(placeID).addOnCompleteListener(mUpdateDetailsCallback);
            }
        });
    }

    /**
     * Marks text as set, so the next expand shows the text view and edit icon instead of the
     * input. The hideLoader call writes addr into the display after 500 ms, which is s unless
     * something changes addr first.
     */
    public void setText(String s, LatLng latLng)
    {
    	hideLoader();
        isTextSet = true;
        addr = s;
        pos = latLng;
        textView.setText(s);
    }

    /**
     * Returns to the unset state, so the next expand shows the input and the done handler reports
     * a cancel.
     */
    public void clearText()
    {
        isTextSet = false;
        addr = "";
        pos = new LatLng(0,0);
        textView.setText("");
        textInput.setText("");
    }


    /**
     * Collapses first. After 100 ms it starts a pulse of the icon between full and 0.75 scale,
     * reversing every 310 ms with no end until hideLoader cancels it.
     */
    public void showLoader(){
        contract();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scaleDown = ObjectAnimator.ofPropertyValuesHolder(iconIv,
                        PropertyValuesHolder.ofFloat("scaleX", 0.75f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.75f));
                scaleDown.setDuration(310);
                scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
                scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
                scaleDown.start();
                textView.setText("Loading address...");
            }
        },100);
    }

    /**
     * After 500 ms it stops any pulse, puts addr back in the display text and restores the icon's
     * scale; the null check covers calls made before showLoader ever ran.
     */
    public void hideLoader(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(scaleDown!=null)
                scaleDown.cancel();
                textView.setText(addr);
                iconIv.setScaleX(1f);
                iconIv.setScaleY(1f);
            }
        },500);
    }

    /**
     * Replaces the correct icon's default click handler. The new handler contracts, may clear
     * typed input, then reports either a cancel when addr is empty or the stored addr and pos.
     */
    public void setDoneListener(final OnDoneListener onDoneListener){
        correctIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contract();
                // contract hides the input when the view was expanded, so this branch runs only
                // when contract returned early. Example: addr is empty and "abc" was typed, so the
                // texts differ and clearText wipes the typed text.
                if(textInput.getVisibility()==VISIBLE){
                    if(!addr.equalsIgnoreCase(textInput.getText().toString()))
                        if(addr.equalsIgnoreCase(""))
                            clearText();
                }
                if(addr.equalsIgnoreCase(""))
                    onDoneListener.onCancelLocationSet();
                else
                onDoneListener.onSetLocation(addr,pos);
            }
        });
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener){
        this.onSelectedListener = onSelectedListener;
    }



    /**
     * Overrides View's method to report this field, which edittext sets and contract clears.
     */
    @Override
	public boolean isInEditMode() {
		return isInEditMode;
	}

	/**
	 * Switches an expanded view from showing the address to typing a new one. It empties the
	 * input, swaps the text and edit views for the input and correct icon, lays the input out
	 * between the icon and the correct icon, and focuses it. Its callers, the text view and edit
	 * icon, are visible only while expanded, and isExpanded and the width are left unchanged.
	 * hideLoader ends any loading pulse.
	 */
	public void edittext()
    {
    	isInEditMode = true;
    	hideLoader();
        textInput.setText("");
        textView.setVisibility(GONE);

        editIv.setVisibility(GONE);
        textInput.setVisibility(VISIBLE);
        correctIv.setVisibility(VISIBLE);

        LayoutParams textParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        textParam.setMargins(5,0,5,0);
        textParam.addRule(RIGHT_OF, iconIv.getId());
        textParam.addRule(LEFT_OF, correctIv.getId());
        textInput.setLayoutParams(textParam);
        textInput.requestFocus();

        // A brief bounce: the view scales up to 1.15 over 350 ms, then a step posted at 350 ms
        // scales it back to 1.
        this.animate().scaleX(1.15f).scaleY(1.15f).setDuration(350).start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ExpandableEditText.this.animate().scaleX(1f).scaleY(1f).setDuration(350).start();
            }
        },350);

    }


    int height,width;
    /**
     * Posted so it runs after the view is attached and has layout params. The two casts require an
     * Activity context and a LinearLayout parent. The height must be a fixed pixel value, since it
     * becomes both the width and viewWidth.
     */
    private void adjustSize() {
        this.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity) getContext();
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                height = dm.heightPixels;
                width = dm.widthPixels;

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ExpandableEditText.this.getLayoutParams();
                // Collapsed state is a square: width equals the height. viewWidth keeps that size
                // as the base of the expand and contract widths.
                lp.width = lp.height;
                // Side margins are one fortieth of the screen width, 27 px on a 1080 px screen;
                // the expand width formula subtracts six of these.
                lp.leftMargin = width/40;
                lp.rightMargin =width/40;
                viewWidth = lp.height;
                ExpandableEditText.this.setLayoutParams(lp);
                // The view starts collapsed with only the icon visible, matching isExpanded being
                // false.
                textInput.setVisibility(GONE);
                textView.setVisibility(GONE);
                correctIv.setVisibility(GONE);
                editIv.setVisibility(GONE);
            }
        });
    }


    /**
     * Collapsed width in pixels; it is 0 until adjustSize runs.
     */
    int viewWidth;

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Shows the display text and edit icon when an address is set, otherwise the input and correct
     * icon, then animates the width open over 500 ms.
     */
    public void expand(){
        if(isExpanded)
            return;
        isExpanded = true;
        if(isTextSet) {
            textView.setVisibility(VISIBLE);
            editIv.setVisibility(VISIBLE);
            LayoutParams textParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            textParam.setMargins(5, 0, 5, 0);
            textParam.addRule(RIGHT_OF, iconIv.getId());
            textParam.addRule(LEFT_OF, editIv.getId());
            textView.setLayoutParams(textParam);
        }
        else{
            textInput.setVisibility(VISIBLE);
            correctIv.setVisibility(VISIBLE);
            LayoutParams textParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            textParam.setMargins(5, 0, 5, 0);
            textParam.addRule(RIGHT_OF, iconIv.getId());
            textParam.addRule(LEFT_OF, correctIv.getId());
            textInput.setLayoutParams(textParam);
        }
        ValueAnimator animator = new ValueAnimator();
        // The animated value runs from 0 (collapsed) to 3 (expanded). Width is viewWidth + (width -
        // 3*viewWidth - 6*width/40) * value/3. For example, a 1080 px screen and viewWidth 120 give
        // 120 px at 0 and 120 + 558 = 678 px at 3. That leaves 402 px, room for two more 120 px
        // squares plus six 27 px margins.
        animator.setFloatValues(0,3);
        animator.setDuration(500);
        // OvershootInterpolator pushes the value past 3 before settling, so the width briefly
        // exceeds its final size.
        animator.setInterpolator(new OvershootInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ExpandableEditText.this.getLayoutParams();
                lp.width = (int) (viewWidth + ((width- 3*viewWidth - 6*width/40)*(float)animation.getAnimatedValue()/3));
                float fl = (float)animation.getAnimatedValue();
                // The end value 3 is reached on the final frame. There the input gets focus when
                // no address is set, and the selected listener receives the current addr and pos.
                if(fl==3&&!isTextSet){
                	textInput.requestFocus();
                }
                if(fl==3){
                    onSelectedListener.onSelectedListener(addr, pos);
                }
                ExpandableEditText.this.setLayoutParams(lp);

            }
        });
        animator.start();
    }

    /**
     * Hides every child at once, then animates the width back to viewWidth over 300 ms;
     * isInEditMode is cleared along with isExpanded.
     */
    public void contract(){
        if(!isExpanded)
            return;
        isExpanded = false;
        isInEditMode = false;
        textView.setVisibility(GONE);
        textInput.setVisibility(GONE);
        correctIv.setVisibility(GONE);
        editIv.setVisibility(GONE);
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(3,0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ExpandableEditText.this.getLayoutParams();
                lp.width = (int) (viewWidth + ((width- 3*viewWidth - 6*width/40)*(float)animation.getAnimatedValue()/3));
                ExpandableEditText.this.setLayoutParams(lp);

                float fl = (float)animation.getAnimatedValue();

                // On the final frame (value 0), clearText runs only if the input is visible at
                // that moment and its text differs from addr, ignoring case.
                if(fl==0){
                    if(textInput.getVisibility()==VISIBLE){
                        if(!addr.equalsIgnoreCase(textInput.getText().toString()))
                            clearText();
                    }
                }
            }
        });
        animator.start();
    }



}
