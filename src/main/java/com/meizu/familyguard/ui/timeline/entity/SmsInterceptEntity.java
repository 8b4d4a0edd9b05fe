/*
 * Record of an intercepted SMS whose def string holds the JSON form of defList. initDef and
 * initDefList convert one into the other with fastjson.
 */
package com.meizu.familyguard.ui.timeline.entity;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;

import java.util.List;

@Keep
public class SmsInterceptEntity {

    /**
     * String codes, matching the String type of sendrecv.
     */
    public static final String RECEIVE = "0";
    public static final String SEND = "1";


    public String sendrecv;
    public String phonenum;
    public String timestamp;
    public String def;
    public String defMessageCollection;
    public int maxNoticeLevel;
    public List<String> proNumber;
    public String[] smsphone;
    public int pullBlack;
    /**
     * Transient, so def is the form meant to travel. Call initDef after changing this list and
     * initDefList after def is set, or the two disagree.
     */
    public transient List<DefMessage> defList;

    public void initDef() {
        def = JSON.toJSONString(defList);
    }

    public void initDefList() {
        defList = JSON.parseArray(def, DefMessage.class);
    }



    @Keep
    public static class DefMessage {
        public String defmessage;
        public String defstatus;
    }
}
