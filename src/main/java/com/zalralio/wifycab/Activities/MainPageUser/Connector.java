/*
 * Every public method takes the same path. params or rideParams build a form map whose "action"
 * key picks the server operation. post wraps that map in a tagged Volley StringRequest on this
 * instance's queue. A private Reply then turns the raw body, or the translated error text, into
 * calls on the caller's listener. Replies are judged by their shape: a trimmed "success", a digit
 * pattern, or whether the body parses as the expected JSON. Where a failure callback takes text,
 * it usually gets the unparsed body. Each instance owns its own RequestQueue, and cancelRequests
 * stops only the requests this instance sent.
 */
package com.zalralio.wifycab.Activities.MainPageUser;

import android.content.Context;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Backend.AppVersionChecker;
import com.zalralio.wifycab.Backend.DataModels.BillModel;
import com.zalralio.wifycab.Backend.DataModels.RideRequestModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's calls to its server. Every call is a Volley form POST with an "action" parameter, as
 * AppVersionChecker sends; replies are plain text or JSON. A Volley error gives the same texts as
 * AppVersionChecker ("Connection Timed Out!", "No Internet Connection!", ...).
 *
 * URL (under URLs.home unless absolute)  action                 parameters -> reply
 * php/get_otp_user.php (get_otp)         get_otp                mobile -> the OTP digits
 * php/login_register_rider.php           get_rider              mobile -> profile JSON object | not_found
 *                                        register_rider         mobile, password, name -> profile JSON object | exists
 *                                        update_profile         every profile key -> updated | unchanged | failure
 *                                        update_password        mobile, password -> success | failure
 *                                        set_rider_place        place (Home/Work/Other), mobile, coors -> success | failure
 *                                        apply_referral         mobile, referrer -> success | failure
 * php/get_state.php (state)              get_state              country -> [{"code","name"}, ...]
 * php/push_promotions.php                get_promotions         mobile, location "lat,lng" -> [{Type, Basis, Amount,
 *                                                               Minimum_Ride_Price, Apply_Times_remain, Code, Location, Expiry}]
 * php/ride.php (ride)                    get_estimated_fare     vehicle, promo_code, mobile, user_coors, drop_coors, distance_oth,
 *                                                               time_oth, distance, duration, type -> {overall_fare, discount_fail_reason}
 *                                        set_ride               the ride's fields (see rideParams) -> success | error text
 *                                        cancel_ride            ride_code -> success | failure
 *                                        get_driver_info        mobile -> {driver_image, vehicle_image, vehicle_name} | failure
 *                                        get_bill_from_ride_code ride_code -> the bill JSON object | failure
 *                                        get_review_rider       -> the review statements, one a line
 *                                        get_review             -> ["statement", ...]
 *                                        submit_review_rider    review, ride_code -> success | failure
 *                                        submit_review          ride_code, review, star -> success | failure
 * URLs.schedule                          schedule_ride          the ride's fields -> success | error text
 *                                        get_pending_rides      mobile -> [{the ride's fields}, ...]
 *                                        cancel_scheduled_ride  ride_id -> success | failure
 *
 * checkRider is for LoginActivity: the profile map with the lower-case keys NameActivity
 * stores (mobile, name, password, email, ...), or onNewRider. applyReferCode is for ReferByInit.
 */
public class Connector {

    /**
     * Read only by updateProfileData, to load the stored profile at the moment the request is
     * built.
     */
    Context context;
    /**
     * Made per instance by Volley.newRequestQueue, so two Connectors keep separate queues and
     * separate worker threads.
     */
    RequestQueue queue;

    public Connector(Context context) {
        this.context = context;
        queue = Volley.newRequestQueue(context);
    }

    public interface OnOtpListener {
        void onOTPSuccess(String otp);
        void onOTPFailure();
        void onVolleyError(String message);
    }

    public interface OnRegisterListener {
        void onRegistrationSuccess(Map<String, Object> mapProfile);
        void onRegistrationFailure();
        void onVolleyError(String message);
    }

    /**
     * onRiderFound gets every reply key in lower case; onNewRider covers any body that is not a
     * JSON object, not only "not_found".
     */
    public interface OnCheckRiderListener {
        void onRiderFound(HashMap<String, String> profileMap);
        void onNewRider();
        void onVolleyError(String message);
    }

    public interface OnReferCodeListener {
        void onSuccess();
        void onFailure();
        void onVolleyError(String message);
    }

    /**
     * onUpdateSuccess(true) means the server answered "updated" and false means "unchanged"; any
     * other body is a failure.
     */
    public interface OnUpdateProfileListener {
        void onUpdateSuccess(boolean updated);
        void onUpdateFailure();
        void onVolleyError(String message);
    }

    /**
     * In the code shown, onUpdateSuccess is only ever called with true; a body other than
     * "success" goes to onUpdateFailure.
     */
    public interface OnUpdatePasswordListener {
        void onUpdateSuccess(boolean success);
        void onUpdateFailure();
        void onVolleyError(String message);
    }

    public interface OnGetStateListener {
        void onSuccess(List<Pair<String, String>> statePairs);
        void onFailure(String reason);
    }

    public interface OnPromotionsListener {
        void OnSuccess(List<Map<String, Object>> promotions);
        void OnFailure(String response);
    }

    public interface OnEstimatedFareListener {
        void onSuccess(Map<String, Object> map);
        void onFailure(String error);
    }

    public interface OnRideRequestResponse {
        void onResponseSuccess();
        void onResponseError(String error);
    }

    public interface OnRideRequestLaterResponse {
        void onResponseSuccess();
        void onResponseError(String error);
    }

    public interface OnPendingRidesListener {
        void OnSuccess(List<RideRequestModel> rides);
        void OnFailure(String message);
    }

    public interface CancelRideLaterListeners {
        void onSuccess();
        void onFailure(String errormessage);
    }

    public interface OnDriverInfoListener {
        void onDriverInfoSuccess(Map<String, String> values);
        void onDriverInfoFailure();
    }

    public interface OnRideBillListener {
        void onSuccess(BillModel billModel);
        void onFailure(String error);
    }

    public interface OnBillResponse {
        void onResponseSuccess(Map<String, String> map);
        void onResponseFailure(String message);
    }

    public interface OnReviewGetListener {
        void onSuccess(String review);
        void onFailure(String error);
    }

    public interface OnreviewResponse {
        void onSuccess(List<String> reviewItems);
        void onFailed();
    }

    public interface OnReviewSubmitResponse {
        void onSuccess();
        void onFailure(String error);
    }

    public interface OnSubmitReviewResponse {
        void onSuccess();
        void onFailure();
    }

    public interface OnSetRiderPlaceListener {
        void OnRiderPlaceSetSuccess();
        void OnRiderPlaceSetFailure();
    }

    /** Receives the reply body or the Volley error text. */
    private interface Reply {
        void onReply(String body);
        void onError(String message);
    }

    public void getOTP(String mobile, final OnOtpListener listener) {
        post(URLs.home + URLs.get_otp, params("get_otp", "mobile", mobile), new Reply() {
            @Override
            public void onReply(String body) {
                // The body is trimmed first, so "4821\n" passes as "4821"; three digits, seven
                // digits or any text fail, and the server's text is not passed on.
                if (body.trim().matches("\\d{4,6}")) listener.onOTPSuccess(body.trim());
                else listener.onOTPFailure();
            }
            @Override
            public void onError(String message) { listener.onVolleyError(message); }
        });
    }

    public void checkRider(String mobile, final OnCheckRiderListener listener) {
        post(URLs.home + URLs.login_register_rider, params("get_rider", "mobile", mobile), new Reply() {
            @Override
            public void onReply(String body) {
                try {
                    HashMap<String, String> profile = new HashMap<>();
                    // Keys are lowered so "Mobile" and "mobile" land on the same entry, and
                    // whichever the JSON iterator yields later wins. Values become strings, so a
                    // JSON null becomes "null" and a nested object its JSON text.
                    for (Map.Entry<String, Object> e : toMap(new JSONObject(body)).entrySet())
                        profile.put(e.getKey().toLowerCase(), e.getValue().toString());
                    listener.onRiderFound(profile);
                } catch (JSONException e) {
                    // Any body that is not a JSON object ends here, "not_found" as well as any
                    // other server text.
                    listener.onNewRider();
                }
            }
            @Override
            public void onError(String message) { listener.onVolleyError(message); }
        });
    }

    public void registerRider(String mobile, String password, String name, final OnRegisterListener listener) {
        post(URLs.home + URLs.login_register_rider,
                params("register_rider", "mobile", mobile, "password", password, "name", name), new Reply() {
            @Override
            public void onReply(String body) {
                try {
                    // The profile keeps the server's key case and JSON value types, unlike
                    // checkRider's lowered string map; "exists" or any other non-JSON body counts
                    // as failure.
                    listener.onRegistrationSuccess(toMap(new JSONObject(body)));
                } catch (JSONException e) {
                    listener.onRegistrationFailure();
                }
            }
            @Override
            public void onError(String message) { listener.onVolleyError(message); }
        });
    }

    public void applyReferCode(String mobile, String referrer, final OnReferCodeListener listener) {
        post(URLs.home + URLs.login_register_rider,
                params("apply_referral", "mobile", mobile, "referrer", referrer), new Reply() {
            @Override
            public void onReply(String body) {
                // Only an exact "success" after trimming counts; any other body becomes onFailure
                // with no text.
                if (body.trim().equals("success")) listener.onSuccess();
                else listener.onFailure();
            }
            @Override
            public void onError(String message) { listener.onVolleyError(message); }
        });
    }

    /** Sends the stored profile (StorageManager.LoadProfile) as it is. */
    public void updateProfileData(final OnUpdateProfileListener listener) {
        // Only the action goes in through params; the profile entries are added below, so the
        // request carries whatever keys the stored profile has.
        Map<String, String> params = params("update_profile");
        // Entries with null values are skipped rather than sent as empty strings, unlike in
        // params, which turns null into "".
        for (Map.Entry<String, String> e : new StorageManager(context).LoadProfile().entrySet())
            if (e.getValue() != null) params.put(e.getKey(), e.getValue());
        post(URLs.home + URLs.login_register_rider, params, new Reply() {
            @Override
            public void onReply(String body) {
                if (body.trim().equals("updated")) listener.onUpdateSuccess(true);
                else if (body.trim().equals("unchanged")) listener.onUpdateSuccess(false);
                else listener.onUpdateFailure();
            }
            @Override
            public void onError(String message) { listener.onVolleyError(message); }
        });
    }

    public void updatePassword(String mobile, String password, final OnUpdatePasswordListener listener) {
        post(URLs.home + URLs.login_register_rider,
                params("update_password", "mobile", mobile, "password", password), new Reply() {
            @Override
            public void onReply(String body) {
                if (body.trim().equals("success")) listener.onUpdateSuccess(true);
                else listener.onUpdateFailure();
            }
            @Override
            public void onError(String message) { listener.onVolleyError(message); }
        });
    }

    public void setRiderPlace(String place, String mobile, String coors, final OnSetRiderPlaceListener listener) {
        post(URLs.home + URLs.login_register_rider,
                params("set_rider_place", "place", place, "mobile", mobile, "coors", coors), new Reply() {
            @Override
            public void onReply(String body) {
                if (body.trim().equals("success")) listener.OnRiderPlaceSetSuccess();
                else listener.OnRiderPlaceSetFailure();
            }
            // A network error is reported as a plain failure; the Volley error text is dropped.
            @Override
            public void onError(String message) { listener.OnRiderPlaceSetFailure(); }
        });
    }

    public void getState(String country, final OnGetStateListener listener) {
        post(URLs.home + URLs.state, params("get_state", "country", country), new Reply() {
            @Override
            public void onReply(String body) {
                try {
                    JSONArray array = new JSONArray(body);
                    List<Pair<String, String>> states = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        // getString throws when any element lacks "code" or "name", and then the
                        // whole list fails with the raw body, not just that element.
                        states.add(new Pair<>(o.getString("code"), o.getString("name")));
                    }
                    listener.onSuccess(states);
                } catch (JSONException e) {
                    listener.onFailure(body);
                }
            }
            @Override
            public void onError(String message) { listener.onFailure(message); }
        });
    }

    public void getPromotions(String mobile, String location, final OnPromotionsListener listener) {
        post(URLs.home + URLs.push_promotions, params("get_promotions", "mobile", mobile, "location", location), new Reply() {
            @Override
            public void onReply(String body) {
                try {
                    // Each array element must be a JSON object. Values keep their JSON types, so a
                    // field such as Amount may arrive as an Integer, a Double or a String,
                    // depending on how the server writes it.
                    listener.OnSuccess(toList(new JSONArray(body)));
                } catch (JSONException e) {
                    listener.OnFailure(body);
                }
            }
            @Override
            public void onError(String message) { listener.OnFailure(message); }
        });
    }

    public void getEstimatedFare(String vehicle, String promoCode, String mobile, String userCoors, String dropCoors,
                                 String distanceOth, String timeOth, String distance, String duration, String type,
                                 final OnEstimatedFareListener listener) {
        // Every argument is sent as a string, and a null goes through params as an empty value, so
        // a ride with no promo code sends promo_code as "".
        post(URLs.home + URLs.ride, params("get_estimated_fare", "vehicle", vehicle, "promo_code", promoCode,
                "mobile", mobile, "user_coors", userCoors, "drop_coors", dropCoors, "distance_oth", distanceOth,
                "time_oth", timeOth, "distance", distance, "duration", duration, "type", type), new Reply() {
            @Override
            public void onReply(String body) {
                try {
                    // The reply's keys are not checked, so any JSON object counts as success, even
                    // one without overall_fare.
                    listener.onSuccess(toMap(new JSONObject(body)));
                } catch (JSONException e) {
                    listener.onFailure(body);
                }
            }
            @Override
            public void onError(String message) { listener.onFailure(message); }
        });
    }

    public void setRide(RideRequestModel model, final OnRideRequestResponse listener) {
        // rideParams sends the model's fields under their capitalised server names; a body other
        // than "success" is handed on whole as the error text.
        post(URLs.home + URLs.ride, rideParams("set_ride", model), new Reply() {
            @Override
            public void onReply(String body) {
                if (body.trim().equals("success")) listener.onResponseSuccess();
                else listener.onResponseError(body);
            }
            @Override
            public void onError(String message) { listener.onResponseError(message); }
        });
    }

    public void setRideLater(RideRequestModel model, final OnRideRequestLaterResponse listener) {
        // URLs.schedule is used as a complete URL, without URLs.home in front.
        post(URLs.schedule, rideParams("schedule_ride", model), new Reply() {
            @Override
            public void onReply(String body) {
                if (body.trim().equals("success")) listener.onResponseSuccess();
                else listener.onResponseError(body);
            }
            @Override
            public void onError(String message) { listener.onResponseError(message); }
        });
    }

    public void getPendingRides(String mobile, final OnPendingRidesListener listener) {
        post(URLs.schedule, params("get_pending_rides", "mobile", mobile), new Reply() {
            @Override
            public void onReply(String body) {
                try {
                    JSONArray array = new JSONArray(body);
                    List<RideRequestModel> rides = new ArrayList<>();
                    // toRide reads with optString, so a ride missing a field gets "" for it; an
                    // element that is not an object throws, and the whole list fails with the
                    // body.
                    for (int i = 0; i < array.length(); i++) rides.add(toRide(array.getJSONObject(i)));
                    listener.OnSuccess(rides);
                } catch (JSONException e) {
                    listener.OnFailure(body);
                }
            }
            @Override
            public void onError(String message) { listener.OnFailure(message); }
        });
    }

    public void cancelRideLater(String rideId, final CancelRideLaterListeners listener) {
        post(URLs.schedule, params("cancel_scheduled_ride", "ride_id", rideId), new Reply() {
            @Override
            public void onReply(String body) {
                // Any body other than a trimmed "success" is passed on as the failure text.
                if (body.trim().equals("success")) listener.onSuccess();
                else listener.onFailure(body);
            }
            @Override
            public void onError(String message) { listener.onFailure(message); }
        });
    }

    public void cancelRide(String rideCode) {
        // Both the reply and any error are ignored, so the caller gets no word of whether the ride
        // was cancelled.
        post(URLs.home + URLs.ride, params("cancel_ride", "ride_code", rideCode), new Reply() {
            @Override
            public void onReply(String body) { }
            @Override
            public void onError(String message) { }
        });
    }

    public void getDriverInfo(String driverMobile, final OnDriverInfoListener listener) {
        post(URLs.home + URLs.ride, params("get_driver_info", "mobile", driverMobile), new Reply() {
            @Override
            public void onReply(String body) {
                try {
                    // Values are turned into strings; a reply that is not a JSON object, such as
                    // "failure", or any network error ends in onDriverInfoFailure with no detail.
                    listener.onDriverInfoSuccess(toStringMap(new JSONObject(body)));
                } catch (JSONException e) {
                    listener.onDriverInfoFailure();
                }
            }
            @Override
            public void onError(String message) { listener.onDriverInfoFailure(); }
        });
    }

    public void getRideBill(String rideCode, final OnRideBillListener listener) {
        post(URLs.home + URLs.ride, params("get_bill_from_ride_code", "ride_code", rideCode), new Reply() {
            @Override
            public void onReply(String body) {
                try {
                    // Each of the fifteen keys is read with getString, so one missing key sends
                    // the whole body to onFailure; a value that is a JSON number is turned into
                    // its text.
                    JSONObject o = new JSONObject(body);
                    BillModel bill = new BillModel();
                    bill.setBill_date(o.getString("bill_date"));
                    bill.setBill_time(o.getString("bill_time"));
                    bill.setMinimum_fare(o.getString("minimum_fare"));
                    bill.setTotal_fare(o.getString("total_fare"));
                    bill.setPromo_code(o.getString("promo_code"));
                    bill.setPromo_discount_amount(o.getString("promo_discount_amount"));
                    bill.setDiscount_fail_reason(o.getString("discount_fail_reason"));
                    bill.setTaxes(o.getString("taxes"));
                    bill.setTax_amount(o.getString("tax_amount"));
                    bill.setTotal_tax(o.getString("total_tax"));
                    bill.setBook_date(o.getString("book_date"));
                    bill.setBook_time(o.getString("book_time"));
                    bill.setDuration(o.getString("duration"));
                    bill.setDistance(o.getString("distance"));
                    bill.setGross_amount(o.getString("gross_amount"));
                    listener.onSuccess(bill);
                } catch (JSONException e) {
                    listener.onFailure(body);
                }
            }
            @Override
            public void onError(String message) { listener.onFailure(message); }
        });
    }

    public void getBill(String rideCode, final OnBillResponse listener) {
        // Same request as getRideBill, but whichever keys arrive are returned as a string map,
        // with none of them required.
        post(URLs.home + URLs.ride, params("get_bill_from_ride_code", "ride_code", rideCode), new Reply() {
            @Override
            public void onReply(String body) {
                try {
                    listener.onResponseSuccess(toStringMap(new JSONObject(body)));
                } catch (JSONException e) {
                    listener.onResponseFailure(body);
                }
            }
            @Override
            public void onError(String message) { listener.onResponseFailure(message); }
        });
    }

    public void getReviewRider(final OnReviewGetListener listener) {
        post(URLs.home + URLs.ride, params("get_review_rider"), new Reply() {
            // The body is passed on untouched, surrounding whitespace included; splitting it into
            // statements is left to the listener.
            @Override
            public void onReply(String body) { listener.onSuccess(body); }
            @Override
            public void onError(String message) { listener.onFailure(message); }
        });
    }

    public void getReview(final OnreviewResponse listener) {
        post(URLs.home + URLs.ride, params("get_review"), new Reply() {
            @Override
            public void onReply(String body) {
                try {
                    JSONArray array = new JSONArray(body);
                    List<String> items = new ArrayList<>();
                    // getString turns non-string elements, such as numbers, into their text
                    // instead of failing.
                    for (int i = 0; i < array.length(); i++) items.add(array.getString(i));
                    listener.onSuccess(items);
                } catch (JSONException e) {
                    listener.onFailed();
                }
            }
            @Override
            public void onError(String message) { listener.onFailed(); }
        });
    }

    public void submitReviewRider(String review, String rideCode, final OnReviewSubmitResponse listener) {
        post(URLs.home + URLs.ride, params("submit_review_rider", "review", review, "ride_code", rideCode), new Reply() {
            @Override
            public void onReply(String body) {
                // The server's text reaches onFailure here, whereas submitReview below drops it.
                if (body.trim().equals("success")) listener.onSuccess();
                else listener.onFailure(body);
            }
            @Override
            public void onError(String message) { listener.onFailure(message); }
        });
    }

    public void submitReview(String rideCode, String review, String star, final OnSubmitReviewResponse listener) {
        post(URLs.home + URLs.ride, params("submit_review", "ride_code", rideCode, "review", review, "star", star), new Reply() {
            @Override
            public void onReply(String body) {
                // The star rating goes as a string; any other body and any network error both end
                // in onFailure with no text.
                if (body.trim().equals("success")) listener.onSuccess();
                else listener.onFailure();
            }
            @Override
            public void onError(String message) { listener.onFailure(); }
        });
    }

    /** Cancels this Connector's requests still in flight; their listeners are not called. */
    public void cancelRequests() {
        queue.cancelAll(this);
    }

    private void post(String url, final Map<String, String> params, final Reply reply) {
        // The success listener receives the raw response text; an error is first turned into a
        // readable message by AppVersionChecker.handleVolleyErrors.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        reply.onReply(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        reply.onError(AppVersionChecker.handleVolleyErrors(error));
                    }
                }) {
            // Overriding getParams makes Volley send the map as a form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // The tag ties the request to this Connector, so that cancelRequests can find it through
        // cancelAll.
        request.setTag(this);
        queue.add(request);
    }

    private static Map<String, String> params(String action, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        // Arguments are read in pairs, key then value: params("get_rider", "mobile", "9876543210")
        // gives {action=get_rider, mobile=9876543210}. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2)
            params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        return params;
    }

    private static Map<String, String> rideParams(String action, RideRequestModel m) {
        // The keys match the names toRide reads back, so a scheduled ride keeps the same field
        // names going out and coming back.
        return params(action, "Ride_ID", m.getRide_ID(), "From_Latitude", m.getFrom_Latitude(),
                "From_Longitude", m.getFrom_Longitude(), "To_Latitude", m.getTo_Latitude(),
                "To_Longitude", m.getTo_Longitude(), "Distance", m.getDistance(), "Estimated_Fare", m.getEstimated_Fare(),
                "User_Mobile", m.getUser_Mobile(), "User_Latitude", m.getUser_Latitude(),
                "User_Longitude", m.getUser_Longitude(), "Vehicle", m.getVehicle(), "From_Place", m.getFrom_PLace(),
                "To_Place", m.getTo_Place(), "User_Place", m.getUser_Place(), "User_ID", m.getUser_ID(),
                "Ride_OTP", m.getRide_OTP(), "Ride_Type", m.getRide_Type(), "Ride_Date", m.getRide_Date(),
                "Ride_Time", m.getRide_Time(), "Promo_Code", m.getPromo_Code());
    }

    private static RideRequestModel toRide(JSONObject o) {
        RideRequestModel m = new RideRequestModel();
        // optString returns "" for a missing key and the text of a number, so no field read here
        // can throw.
        m.setRide_ID(o.optString("Ride_ID"));
        m.setFrom_Latitude(o.optString("From_Latitude"));
        m.setFrom_Longitude(o.optString("From_Longitude"));
        m.setTo_Latitude(o.optString("To_Latitude"));
        m.setTo_Longitude(o.optString("To_Longitude"));
        m.setDistance(o.optString("Distance"));
        m.setEstimated_Fare(o.optString("Estimated_Fare"));
        m.setUser_Mobile(o.optString("User_Mobile"));
        m.setUser_Latitude(o.optString("User_Latitude"));
        m.setUser_Longitude(o.optString("User_Longitude"));
        m.setVehicle(o.optString("Vehicle"));
        m.setFrom_PLace(o.optString("From_Place"));
        m.setTo_Place(o.optString("To_Place"));
        m.setUser_Place(o.optString("User_Place"));
        m.setUser_ID(o.optString("User_ID"));
        m.setRide_OTP(o.optString("Ride_OTP"));
        m.setRide_Type(o.optString("Ride_Type"));
        m.setRide_Date(o.optString("Ride_Date"));
        m.setRide_Time(o.optString("Ride_Time"));
        m.setPromo_Code(o.optString("Promo_Code"));
        return m;
    }

    /**
     * Values keep their org.json types: a nested JSONObject or JSONArray, a number, a Boolean, a
     * String or JSONObject.NULL.
     */
    private static Map<String, Object> toMap(JSONObject o) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, o.get(key));
        }
        return map;
    }

    private static Map<String, String> toStringMap(JSONObject o) throws JSONException {
        Map<String, String> map = new HashMap<>();
        // Each value becomes text through toString: a nested object becomes its JSON text and
        // JSONObject.NULL becomes "null".
        for (Map.Entry<String, Object> e : toMap(o).entrySet()) map.put(e.getKey(), e.getValue().toString());
        return map;
    }

    private static List<Map<String, Object>> toList(JSONArray array) throws JSONException {
        List<Map<String, Object>> list = new ArrayList<>();
        // getJSONObject throws on any element that is not an object, which fails the whole list
        // rather than skipping that element.
        for (int i = 0; i < array.length(); i++) list.add(toMap(array.getJSONObject(i)));
        return list;
    }
}
