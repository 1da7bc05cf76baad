/*
 * Holds a list of user groups and a stat string, filled from JSON by Jackson through the
 * @JsonProperty fields, and lets the object cross a Parcel. getGroupsListString flattens the
 * groups into their labels. Only stat travels through the Parcel: writeToParcel and the Parcel
 * constructor handle that one string. An unparcelled instance therefore has groups null, and
 * getGroupsListString then returns an empty list.
 */
package com.obvizo.mygoodbarber.common.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UsersGroups implements Parcelable, Serializable {



    @JsonProperty("groups")
    private List<UserGroup> groups;
    @JsonProperty("stat")
    private String stat;

    /**
     * Jackson uses this no-arg constructor to create the object before filling the annotated
     * fields.
     */
    public UsersGroups(){

    }

    /**
     * Returns labels in group order. A null group list gives an empty list rather than null, and a
     * group with a null label adds a null entry.
     */
    public List<String> getGroupsListString() {
        List<String> groupsString = new ArrayList<>();
        if(getGroups()!=null)
            for (UserGroup group : getGroups()) {
                groupsString.add(group.getLabel());
            }
        return groupsString;
    }

    public List<UserGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<UserGroup> groups) {
        this.groups = groups;
    }

    /**
     * One group as sent in the JSON; its describeContents and writeToParcel satisfy Parcelable but
     * write no fields.
     */
    public static class UserGroup implements Serializable, Parcelable {
        @JsonProperty("label")
        private String label;
        @JsonProperty("isDefaultGroup")
        private boolean isDefaultGroup;
        @JsonProperty("nbMembers")
        private int nbMembers ;
        @JsonProperty("id")
        private int id;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isDefaultGroup() {
            return isDefaultGroup;
        }

        public void setDefaultGroup(boolean defaultGroup) {
            isDefaultGroup = defaultGroup;
        }

        public int getNbMembers() {
            return nbMembers;
        }

        public void setNbMembers(int nbMembers) {
            this.nbMembers = nbMembers;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }


    /**
     * Reads the single string that writeToParcel writes; both sides must keep the same order if
     * fields are added.
     */
    protected UsersGroups(Parcel in) {
        this.stat = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stat);
    }

    public static final Creator<UsersGroups> CREATOR = new Creator<UsersGroups>() {
        @Override
        public UsersGroups createFromParcel(Parcel source) {
            return new UsersGroups(source);
        }

        @Override
        public UsersGroups[] newArray(int size) {
            return new UsersGroups[size];
        }
    };
}
