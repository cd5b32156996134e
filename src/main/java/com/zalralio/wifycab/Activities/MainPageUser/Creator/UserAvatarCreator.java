/*
 * Builds a UserModel from the profile saved in local storage and hands it to a callback. The work
 * runs inside the constructor, so the callback fires synchronously before the constructor returns,
 * and the caller's listener must already be able to handle the model at that moment.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Creator;

import android.content.Context;

import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Backend.DataModels.UserModel;

import java.util.Map;

public class UserAvatarCreator {
    Context context;
    UserModel userModel = new UserModel();
    UserAvatarInterface userAvatarInterface;

    public UserAvatarCreator(Context context, UserAvatarInterface userAvatarInterface) {
        this.context = context;
        this.userAvatarInterface = userAvatarInterface;
        createAvatar();
    }

    private void createAvatar() {
        StorageManager storageManager = new StorageManager(context);
        Map<String, String> map = storageManager.LoadProfile();  //get user data from local storage
        userModel.setPhone_no(map.get("mobile"));    //Store data
        userModel.setName(map.get("name"));
        // The mobile number doubles as the user's id, so phone_no and id always hold the same
        // value.
        userModel.setId(map.get("mobile"));
        userAvatarInterface.onUserAvatarReady(userModel);      //push data
    }

    public interface UserAvatarInterface {
        void onUserAvatarReady(UserModel userModel);
    }
}
