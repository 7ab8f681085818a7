// Stand-in for the aggregation SDK's host (not served by any registry): the host's sign-in answer,
// carrying the partner_data it was sent.
package com.xh.channel.bean;

public class LoginBean {
    private final String partner_data;

    public LoginBean(String partner_data) {
        this.partner_data = partner_data;
    }

    public String getPartner_data() {
        return partner_data;
    }
}
