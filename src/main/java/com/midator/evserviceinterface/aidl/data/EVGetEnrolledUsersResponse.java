/*
 * Carries the reply to a query for enrolled users through a Parcel: an error message followed by
 * the list of user ids.
 */
package com.midator.evserviceinterface.aidl.data;

import android.os.Parcel;

import com.midator.evserviceinterface.client.EVServiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply with the ids of the enrolled users.
 */
public class EVGetEnrolledUsersResponse extends EVParcelable {

    private String errorMessage;
    private List<String> userIds;

    public EVGetEnrolledUsersResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public EVGetEnrolledUsersResponse(Parcel in) {
        // The message is read before the list because writeToParcel writes it first.
        errorMessage = in.readString();
        userIds = in.createStringArrayList();
    }

    /**
     * Null when the message is absent or blank.
     */
    public EVServiceException getError() {
        // A message of only spaces counts as no error, since "  " trims to length 0. Each call
        // builds a new exception.
        return (errorMessage != null && errorMessage.trim().length() > 0) ? new EVServiceException(errorMessage) : null;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(trim2empty(errorMessage));
        // A null list is written as an empty one, so the receiver's createStringArrayList gives an
        // empty list, never null.
        out.writeStringList(userIds != null ? userIds : new ArrayList<String>());
    }

    /**
     * Android unmarshals through this field, which must be public, static and named CREATOR.
     */
    public static final Creator<EVGetEnrolledUsersResponse> CREATOR = new Creator<EVGetEnrolledUsersResponse>() {
        @Override
        public EVGetEnrolledUsersResponse createFromParcel(Parcel in) {
            return new EVGetEnrolledUsersResponse(in);
        }

        @Override
        public EVGetEnrolledUsersResponse[] newArray(int size) {
            return new EVGetEnrolledUsersResponse[size];
        }
    };
}
