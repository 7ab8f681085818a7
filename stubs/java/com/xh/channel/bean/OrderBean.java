// Stand-in for the aggregation SDK's host (not served by any registry): the order the game hands to the plug-in.
package com.xh.channel.bean;

public class OrderBean {
    public DataBean data;

    public static class DataBean {
        public PartnerDataBean partner_data;

        public static class PartnerDataBean {
            public String price, role_id, role_name, roleLevel, server_id, servername,
                    product_id, product_name, product_desc, orderId, extension;
        }
    }
}
