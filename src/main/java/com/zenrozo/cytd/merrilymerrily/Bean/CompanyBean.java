package com.zenrozo.cytd.merrilymerrily.Bean;

/**
 * One wedding company from COMPANY_LIST; MarriedApp.companyBean holds the one chosen for a new
 * appointment.
 */
public class CompanyBean {
    /**
     * Filled with optString, so a missing key gives an empty string, never null.
     */
    public String company_id;
    public String company_name;
    public String company_tel;
    public String company_address;
}
