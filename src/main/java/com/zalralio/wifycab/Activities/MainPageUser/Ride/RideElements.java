/*
 * Builds and holds one instance of each of the eight ride-screen components, all created with the
 * same Context. The fields are package-private so RideActions and RideResponse, in the same
 * package, read them directly. RideActions calls methods on them and RideResponse sets their
 * listeners. The components exist as soon as the constructor returns.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride;

import android.content.Context;

import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.DriverConnectorInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.DriverOnTheWayInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.OnRideInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.RideBillInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.RideNowLaterInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.RideRequestInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.VehiclesInitializer;
import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.VehiclesViewInitializer;

public class RideElements {
    /**
     * The context is stored before initialize runs, because every component constructor takes it.
     */
    Context context;

    VehiclesViewInitializer mVehiclesViewInitializer;
    VehiclesInitializer mVehiclesInitializer;
    RideNowLaterInitializer mRideNowLaterInitializer;
    DriverConnectorInitializer mDriverConnectorInitializer;
    DriverOnTheWayInitializer mDriverOnWayInitializer;
    OnRideInitializer mOnRideInitializer;
    RideRequestInitializer mRideRequestInitializer;
    RideBillInitializer mRideBillInitializer;

    /**
     * initialize runs from the constructor, so the components are never null once an instance
     * exists.
     */
    public RideElements(Context context){
        this.context = context;
        initialize();
    }

    /**
     * Calling this again replaces every component with a new instance. Listeners that
     * RideResponse.initialize set earlier stay on the old instances. The vehicles view component
     * is created here but is not used by RideActions or RideResponse.
     */
    public void initialize(){
        //VehiclesInitializer
        mVehiclesInitializer = new VehiclesInitializer(context);
        //RideNowLaterButtonsInitializer
        mRideNowLaterInitializer = new RideNowLaterInitializer(context);
        //Driver connector initializer
        mDriverConnectorInitializer = new DriverConnectorInitializer(context);
        //DriverOnWay
        mDriverOnWayInitializer = new DriverOnTheWayInitializer(context);
        //OnRide
        mOnRideInitializer = new OnRideInitializer(context);
        //RideRequest
        mRideRequestInitializer = new RideRequestInitializer(context);
        //VehiclesViewInitializer
        mVehiclesViewInitializer = new VehiclesViewInitializer(context);
        //RideBill
        mRideBillInitializer = new RideBillInitializer(context);
    }
}
