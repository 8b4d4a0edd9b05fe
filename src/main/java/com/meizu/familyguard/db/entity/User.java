/*
 * Holds a user's identity, server and local result codes and messages, and a states bit word that
 * isStateActive reads. equals and hashCode use all ten fields, and clone gives a separate copy
 * that callers can change without touching the original.
 */
package com.meizu.familyguard.db.entity;

import java.util.Objects;

public class User implements Cloneable {
    public Long id;

    public int role = 2;

    @Deprecated
    public String imsi;

    public String imei;
    public String phone;

    public int serverCode = 200;

    public String serverMessage;

    public int code = 200;

    public String message;

    public long states = 0L;

    /**
     * Object.clone copies field by field; every field is a primitive, Long or String, all
     * immutable, so the copy shares nothing that can change under it.
     */
    @Override
    public User clone() throws CloneNotSupportedException {
        return (User) super.clone();
    }

    /**
     * @return false when the 0x80 state bit is set
     */
    public boolean isStateActive() {
        // Example: states 0x81 masks to 0x80 and gives false, while 0x7F masks to 0 and gives
        // true; no other bit affects the result.
        return (states & 0x80) != 0x80;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() check means a User and a UserAccount never compare equal.
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        return role == user.role &&
                serverCode == user.serverCode &&
                code == user.code &&
                states == user.states &&
                Objects.equals(id, user.id) &&
                Objects.equals(imsi, user.imsi) &&
                Objects.equals(imei, user.imei) &&
                Objects.equals(phone, user.phone) &&
                Objects.equals(serverMessage, user.serverMessage) &&
                Objects.equals(message, user.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, role, imsi, imei, phone, serverCode, serverMessage, code, message, states);
    }

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", role=" + role +
                ", imsi='" + imsi + '\'' +
                ", imei='" + imei + '\'' +
                ", phone='" + phone + '\'' +
                ", serverCode=" + serverCode +
                ", serverMessage='" + serverMessage + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", states=" + states +
                '}';
    }
}
