package com.meizu.flyme.policy.sdk;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the vendor network library's TLS settings: a socket factory and its trust manager.
 */
public class SslConfig {
    public final SSLSocketFactory socketFactory;
    public final X509TrustManager trustManager;

    public SslConfig(SSLSocketFactory socketFactory, X509TrustManager trustManager) {
        this.socketFactory = socketFactory;
        this.trustManager = trustManager;
    }
}
