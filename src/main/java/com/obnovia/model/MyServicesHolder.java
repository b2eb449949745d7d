/*
 * Holds one service listing exactly as the backend's JSON gives it: every field is a string, and
 * nothing is parsed, checked or converted here. Webservice.fillServices builds one holder per
 * element of the "services" array into Constants.list_service, which the listing screens share.
 * Some fields have setters so a screen can change its own copy; others keep their JSON value for
 * the holder's life.
 */
package com.obnovia.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One service listing, as the backend gives it. Passed whole in intents under "obj".
 */
public class MyServicesHolder implements Serializable {

    /**
     * Numeric-looking values such as ids, latitude, longitude, amount and order_id stay strings;
     * callers that need numbers must parse them.
     */
    private String service_id, service_title, company_name, description;
    private String service_address, service_phone, service_fax, service_email, service_website;
    private String service_zipcode, service_state_id, service_category_id, latitude, longitude;
    private String service_logo_small, service_logo_big, isActive, payment_flag, exp_date;
    private String amount, order_id;

    /**
     * optString makes each missing key an empty string, so an answer that lacks some fields still
     * builds a holder without throwing.
     */
    public MyServicesHolder(JSONObject json) {
        service_id = json.optString("service_id");
        service_title = json.optString("service_title");
        company_name = json.optString("company_name");
        description = json.optString("description");
        service_address = json.optString("service_address");
        service_phone = json.optString("service_phone");
        service_fax = json.optString("service_fax");
        service_email = json.optString("service_email");
        service_website = json.optString("service_website");
        service_zipcode = json.optString("service_zipcode");
        service_state_id = json.optString("service_state_id");
        service_category_id = json.optString("service_category_id");
        latitude = json.optString("latitude");
        longitude = json.optString("longitude");
        service_logo_small = json.optString("service_logo_small");
        service_logo_big = json.optString("service_logo_big");
        isActive = json.optString("isActive");
        payment_flag = json.optString("payment_flag");
        exp_date = json.optString("exp_date");
        amount = json.optString("amount");
        order_id = json.optString("order_id");
    }

    /**
     * service_id, title, state and category ids, coordinates, big logo, exp_date, amount and
     * order_id have no setters, so they always keep the backend's value.
     */
    public String getService_id() {
        return service_id;
    }

    public String getService_title() {
        return service_title;
    }

    public String getCompany_name() {
        return company_name;
    }

    /**
     * Setters change only this in-memory holder; nothing here sends the change to the backend or
     * updates other copies.
     */
    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getService_address() {
        return service_address;
    }

    public void setService_address(String service_address) {
        this.service_address = service_address;
    }

    public String getService_phone() {
        return service_phone;
    }

    public void setService_phone(String service_phone) {
        this.service_phone = service_phone;
    }

    public String getService_fax() {
        return service_fax;
    }

    public void setService_fax(String service_fax) {
        this.service_fax = service_fax;
    }

    public String getService_email() {
        return service_email;
    }

    public void setService_email(String service_email) {
        this.service_email = service_email;
    }

    public String getService_website() {
        return service_website;
    }

    public void setService_website(String service_website) {
        this.service_website = service_website;
    }

    public String getService_zipcode() {
        return service_zipcode;
    }

    public void setService_zipcode(String service_zipcode) {
        this.service_zipcode = service_zipcode;
    }

    public String getService_state_id() {
        return service_state_id;
    }

    public String getService_category_id() {
        return service_category_id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getService_logo_small() {
        return service_logo_small;
    }

    public void setService_logo_small(String service_logo_small) {
        this.service_logo_small = service_logo_small;
    }

    public String getService_logo_big() {
        return service_logo_big;
    }

    public String getIsActive() {
        return isActive;
    }

    /**
     * isActive and payment_flag can be changed locally, for instance to mark a listing once a
     * payment is reported, without refetching.
     */
    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getPayment_flag() {
        return payment_flag;
    }

    public void setPayment_flag(String payment_flag) {
        this.payment_flag = payment_flag;
    }

    public String getExp_date() {
        return exp_date;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrder_id() {
        return order_id;
    }
}
