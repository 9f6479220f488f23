/*
 * Groups the two kinds of payee returned together, members and suppliers. Each is its own
 * ArrayList and stays null until it is set.
 */
package com.renredex.cxbx.model;

import java.util.ArrayList;

/**
 * 收款人：说友和供应商两组
 * @see /user/getReceivers
 */
public class Receiver {

    private ArrayList<Member> members;

    private ArrayList<Supplier> suppliers;

    public ArrayList<Member> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }

    public ArrayList<Supplier> getSuppliers() {
        return suppliers;
    }

    public void setSuppliers(ArrayList<Supplier> suppliers) {
        this.suppliers = suppliers;
    }
}
