// Stand-in for the log sink interface of the third-party SDK whose Android logger (AndroidLogger) was
// moved into this package: the one call its implementation answers.
package com.meizu.flyme.policy.sdk;

interface LogPrinter {
    void log(int logLevel, String tag, String message, Throwable tr);
}
