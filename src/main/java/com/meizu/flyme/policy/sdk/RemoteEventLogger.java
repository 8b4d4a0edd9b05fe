/*
 * Thin wrappers that each send one named event to Analytics.logEvent, with a fixed list of field
 * names paired by position with the arguments.
 */
package com.meizu.flyme.policy.sdk;

public class RemoteEventLogger {
    /**
     * resCode is logged under the field name "role".
     */
    public static void logRemoteReceiver(long appId, int type, int resCode) {
        Analytics.logEvent("remote_receiver", new String[]{"id", "type", "role"}, appId, type, resCode);
    }

    /**
     * The fourth argument, token, is logged under "result".
     */
    public static void logRemoteRequest(long appId, int type, int resCode, int token) {
        Analytics.logEvent("remote_request", new String[]{"id", "type", "role", "result"}, appId, type, resCode, token);
    }

    public static void logRemoteRequestAck(long appId, int type, int resCode, int token) {
        Analytics.logEvent("remote_request_ack", new String[]{"id", "type", "role", "result"}, appId, type, resCode, token);
    }

    /**
     * Unlike logRemoteRequestAck, this event carries no result field.
     */
    public static void logRemoteRequestAckResult(long appId, int type, int resCode) {
        Analytics.logEvent("remote_request_ack_result", new String[]{"id", "type", "role"}, appId, type, resCode);
    }

    public static void logRemoteRequestResult(long appId, int type, int resCode) {
        Analytics.logEvent("remote_request_result", new String[]{"id", "type", "role"}, appId, type, resCode);
    }

    public static void logRemoteStart(long appId, int type, int resCode) {
        Analytics.logEvent("remote_start", new String[]{"id", "type", "role"}, appId, type, resCode);
    }
}
