package com.zalralio.wifycab;

import static org.junit.Assert.assertEquals;

import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.Backend.DataModels.BillModel;
import com.zalralio.wifycab.Backend.DataModels.RideRequestModel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The server rules the ride jobs rest on, asked through the app's Connector. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {
    @Rule public ServerRule server = new ServerRule();

    private final Connector connector = new Connector(RuntimeEnvironment.getApplication());
    private static final String RIDER = "9864000001", STATION = "26.1817,91.7510", DISPUR = "26.1430,91.7890";

    /** SEDAN over 5 km: 40 + 12 x 5 = 100 rupees. */
    private Map<String, Object> estimate(String promo, String drop) throws InterruptedException {
        final Map<String, Object> reply = new HashMap<>();
        connector.getEstimatedFare("SEDAN", promo, RIDER, DISPUR, drop, "5.0 km", "12 mins", "5.0 km", "12 mins", "estimate",
                new Connector.OnEstimatedFareListener() {
                    public void onSuccess(Map<String, Object> map) { reply.putAll(map); }
                    public void onFailure(String error) { reply.put("error", error); }
                });
        ServerRule.waitFor(() -> !reply.isEmpty());
        return reply;
    }

    @Test
    public void promoRulesGiveTheirFailReasons() throws Exception {
        StandInServer.addPromotion(RIDER, "STATION20", "DROP LOCATION", "Percentage", "20").put("Location", "Guwahati Railway Station");
        StandInServer.addPromotion(RIDER, "BIG50", "GENERAL", "LumpSum", "50").put("Minimum_Ride_Price", "150");
        StandInServer.addPromotion("9864000002", "OTHER10", "GENERAL", "LumpSum", "10");

        Map<String, Object> wrong = estimate("OTHER10", STATION);
        assertEquals("wrong_discount_code", wrong.get("discount_fail_reason"));
        assertEquals("100.00", wrong.get("overall_fare"));
        assertEquals("drop_location_fail", estimate("STATION20", DISPUR).get("discount_fail_reason"));
        assertEquals("ride_fare_is_too_low", estimate("BIG50", STATION).get("discount_fail_reason"));
        Map<String, Object> applied = estimate("STATION20", STATION);
        assertEquals("", applied.get("discount_fail_reason"));
        assertEquals("80.00", applied.get("overall_fare"));
    }

    @Test
    public void billOfAKeptRideUsesThePromoAndAnUnknownCodeFails() throws Exception {
        StandInServer.addPromotion(RIDER, "STATION20", "DROP LOCATION", "Percentage", "20").put("Location", "Guwahati Railway Station");
        RideRequestModel ride = new RideRequestModel();
        ride.setRide_ID("R1");
        ride.setUser_Mobile(RIDER);
        ride.setVehicle("SEDAN");
        ride.setDistance("5.0");
        ride.setFrom_Latitude("26.143000");
        ride.setFrom_Longitude("91.789000");
        ride.setTo_Latitude("26.181700");
        ride.setTo_Longitude("91.751000");
        ride.setRide_Date("2024-05-01");
        ride.setRide_Time("10:30:00");
        ride.setPromo_Code("STATION20");
        final String[] sent = new String[1];
        connector.setRide(ride, new Connector.OnRideRequestResponse() {
            public void onResponseSuccess() { sent[0] = "success"; }
            public void onResponseError(String error) { sent[0] = error; }
        });
        ServerRule.waitFor(() -> sent[0] != null);
        assertEquals("success", sent[0]);

        final Object[] bills = new Object[2];
        for (final String code : new String[]{"R1", "NO_SUCH_RIDE"}) {
            connector.getRideBill(code, new Connector.OnRideBillListener() {
                public void onSuccess(BillModel bill) { bills[code.equals("R1") ? 0 : 1] = bill; }
                public void onFailure(String error) { bills[code.equals("R1") ? 0 : 1] = error; }
            });
        }
        ServerRule.waitFor(() -> bills[0] != null && bills[1] != null);
        BillModel bill = (BillModel) bills[0];
        // fare 100, 20% off -> 80, CGST and SGST 2.5% each -> 4.00 tax
        assertEquals("100", bill.getTotal_fare());
        assertEquals("20.00", bill.getPromo_discount_amount());
        assertEquals("4.00", bill.getTotal_tax());
        assertEquals("84.00", bill.getGross_amount());
        assertEquals("84.00", StandInServer.ride("R1").get("Gross_Amount"));
        assertEquals("0", StandInServer.promotions().get(0).get("Apply_Times_remain"));
        assertEquals("failure", bills[1]);
    }
}
