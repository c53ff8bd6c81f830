/*
 * Keeps shared status fields on one lazily created instance that callers read and set directly.
 */
package com.gartavia.status;

public class JuHeStatus {
    private static JuHeStatus status;

    public String server_type;
    public String channel_id;
    public String refund_agreement_url;

    public static JuHeStatus instance(){
        // The first call creates the instance; later calls return that same object.
        if(status ==null) status=new JuHeStatus();

        return status;
    }
    public boolean refund_agreement;
}
