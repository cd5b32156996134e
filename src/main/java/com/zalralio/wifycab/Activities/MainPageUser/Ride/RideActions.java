/*
 * Gives callers one object through which they drive the ride screen's parts. Each method passes
 * its call and arguments straight to one component held by the shared RideElements and adds no
 * logic of its own. Callers get an instance from RideManager.getActions, which builds it with the
 * same RideElements that RideResponse wires to listeners. As a result, a show or hide made here
 * acts on the same component instances whose events RideResponse forwards.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride;

import android.content.Context;

import com.zalralio.wifycab.Activities.MainPageUser.Ride.Components.VehiclesInitializer;
import com.zalralio.wifycab.Backend.DataModels.AcceptedRideModel;
import com.zalralio.wifycab.Backend.DataModels.BillModel;
import com.zalralio.wifycab.Backend.DataModels.DriverOnlineModel;

import java.util.List;
import java.util.Map;

public class RideActions {
    Context context;
    /**
     * This is the same instance RideManager passes to RideResponse, so both act on one set of
     * components.
     */
    RideElements elements;

    public RideActions(Context context, RideElements elements) {
        this.context = context;
        this.elements = elements;
    }

    public void selectVehicle(String vehicleName){
        elements.mVehiclesInitializer.selectVehicle(vehicleName);
    }
    //rideNowLater
    public void HideRideButtons(){
        elements.mRideNowLaterInitializer.hideRideButtons();
    }
    public void ShowRideButtons(){
        elements.mRideNowLaterInitializer.showRideButtons();
    }
    //vehicle initializer
    public void UpdateVehicles(Map<String, List<DriverOnlineModel>>onlineDrivers, VehiclesInitializer.NoServiceListener noServiceListener){
        elements.mVehiclesInitializer.updateVehicles(onlineDrivers,noServiceListener);
    }
    public void ActivateNoService(){
        elements.mVehiclesInitializer.activateNoService();
    }
    public void DeactivateNoService(){
        elements.mVehiclesInitializer.deactivateNoService();
    }
    public void AnimateNotSelectedVehicle(){
        elements.mVehiclesInitializer.animateNotSelectedVehicle();
    }
    //driver on way
    public void ShowDriverOnWay(AcceptedRideModel acceptedRideModel){
        elements.mDriverOnWayInitializer.showDriverOnWay(acceptedRideModel);
    }
    /**
     * The result comes directly from the driver-on-the-way component.
     */
    public boolean IsDriverOnWayVisible(){
        return elements.mDriverOnWayInitializer.isDriverOnWayVisible();
    }
    public void HideDriverOnWay(){
        elements.mDriverOnWayInitializer.hideDriverOnWay();
    }
    //DriverConnectorInitializer
    public void ShowDriverConnector(){
        elements.mDriverConnectorInitializer.showSearcher();
    }
    /**
     * Reports whether the driver-searching component is visible, taken from
     * isDriversSearcherVisible.
     */
    public boolean IsDriverConnectorVisible(){
        return elements.mDriverConnectorInitializer.isDriversSearcherVisible();
    }
    public void HideDriverConnector(){
        elements.mDriverConnectorInitializer.hideSearcher();
    }
    //OnRideInitializer

    public void ShowOnRide(){
        elements.mOnRideInitializer.showOnRide();
    }

    public boolean isOnRideVisible() {
        return elements.mOnRideInitializer.isOnRideVisible();
    }

    /**
     * The three strings are passed through unchanged to the on-ride component.
     */
    public void UpdateOnRide(String distance,String fare,String dropAt){
        elements.mOnRideInitializer.updateOnRide(distance,fare,dropAt);
    }
    public void HideOnRide(){
        elements.mOnRideInitializer.hideOnRide();
    }

    //RideRequestInitializer
    public void SetSpinnerData(List<Map<String,Object>> data){
        elements.mRideRequestInitializer.setSpinnerData(data);
    }
    public void ShowRideRequest(String vFare){
        elements.mRideRequestInitializer.showRideRequestInitializer(vFare);
    }
    public void SetRideFare(String fare){
        elements.mRideRequestInitializer.setRideFare(fare);
    }
    /**
     * Resetting the fare goes to the ride-request component's resetSpinner.
     */
    public void ResetFare(){
        elements.mRideRequestInitializer.resetSpinner();
    }
    public void HideRideRequest(){
        elements.mRideRequestInitializer.hideRideRequestInitializer();
    }
    /**
     * The selection is cleared on the vehicles component, not on the ride-request component that
     * the methods around it use.
     */
    public void ClearVehicleSelection(){
        elements.mVehiclesInitializer.clearVehicleSelection();
    }

    //ShowRideBill
    public void ShowRideBill(BillModel billModel,String prompt){
        elements.mRideBillInitializer.showRideBill(billModel,prompt);
    }
    //RideBill
    public void HideRideBill(){
        elements.mRideBillInitializer.hideRideBill();
    }
    /**
     * Returns whatever text the bill component currently holds for review and suggestion.
     */
    public String GetReviewAndSuggestion(){
        return elements.mRideBillInitializer.getReviewAndSuggestion();
    }

}
