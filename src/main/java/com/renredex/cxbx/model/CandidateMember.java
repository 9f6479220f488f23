/*
 * Result of matching the phone's contacts: a list of Member entries and a list of UserInformation
 * entries, each left null if never set.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

/**
 * 通讯录里的号码中，已注册的说友和未注册的号码
 * @see /commune/listCandidateMembers
 */
public class CandidateMember {

    private ArrayList<Member> members;

    private ArrayList<UserInformation> users;

    public ArrayList<Member> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }

    public ArrayList<UserInformation> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<UserInformation> users) {
        this.users = users;
    }
}
