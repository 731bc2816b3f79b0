package com.obrito.plugin.model;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonObject;

/**
 * The signed-in user's profile as the server's "profile" answer gives it (name, email, the three
 * phones, address and annual net income), with the changes an edit makes before it is sent.
 * Missing text values are empty; a missing income is 0.
 */
public class UserProfile {
    private String firstName;
    private String lastName;
    private String email;
    private String mobilePhone;
    private String homePhone;
    private String workPhone;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zipCode;
    private Integer income;

    public UserProfile() {
        this(new JsonObject());
    }

    public UserProfile(JsonObject json) {
        firstName = JsonTool.getStringOrEmpty(json, "first_name");
        lastName = JsonTool.getStringOrEmpty(json, "last_name");
        email = JsonTool.getStringOrEmpty(json, "email");
        mobilePhone = JsonTool.getStringOrEmpty(json, "mobile_phone_number");
        homePhone = JsonTool.getStringOrEmpty(json, "home_phone_number");
        workPhone = JsonTool.getStringOrEmpty(json, "work_phone_number");
        address1 = JsonTool.getStringOrEmpty(json, "address1");
        address2 = JsonTool.getStringOrEmpty(json, "address2");
        city = JsonTool.getStringOrEmpty(json, "city");
        state = JsonTool.getStringOrEmpty(json, "territory");
        zipCode = JsonTool.getStringOrEmpty(json, "zip");
        income = JsonTool.getIntOrZero(json, "annual_net_income");
    }

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMobilePhone() { return mobilePhone; }
    public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
    public String getHomePhone() { return homePhone; }
    public void setHomePhone(String homePhone) { this.homePhone = homePhone; }
    public String getWorkPhone() { return workPhone; }
    public void setWorkPhone(String workPhone) { this.workPhone = workPhone; }
    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getZipCode() { return zipCode; }
    public void setZipCode(String zipCode) { this.zipCode = zipCode; }
    public Integer getIncome() { return income; }
    public void setIncome(int income) { this.income = income; }
}
