/*
 * Sends a request through the inherited send and wraps it in timeout and retry handling. A "Ping"
 * request is sent directly. Any other method name arms a shared static Timer whose PingTimeoutTask
 * sets timedOut if the request runs too long, and after send returns that flag decides whether to
 * resend or fail. Retries are recursive calls made only while retryCount is below 3 and
 * EASSync.suppressAlerts is false. Failures surface as the thrown exception itself, passed through
 * sneakyThrow so the method needs no throws clause.
 */
package com.galmeren.eas.ping;

import android.content.Context;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.CalendarLabels;

import java.util.Timer;
import java.util.Vector;

public final class PingSender extends BaseSender implements CalendarLabels {

    public boolean requestActive = false;
    /**
     * Static, so all senders share one timer; every non-Ping request cancels the previous one
     * before starting its own.
     */
    protected static Timer timer = null;
    /**
     * Static flag raised by PingTimeoutTask when the timer fires and cleared here once it has been
     * acted on.
     */
    public static boolean timedOut = false;
    boolean retryPending = false;

    public PingSender() {
        // The retry branches below only recurse while this stays under 3.
        super.retryCount = 1;
    }

    public final synchronized Vector sendRequest(Context context, Account account, String method, Vector requestBytes) {
        try {
            Vector result = new Vector();
            // Trimmed before comparing, so surrounding spaces still select the Ping path.
            if (method.trim().equals("Ping")) {
                try {
                    result = super.send(context, account, method, requestBytes);
                } catch (Exception e) {
                    // send() raises SyncException without declaring it
                    if (!(e instanceof SyncException)) {
                        throw e;
                    }
                    e.printStackTrace();
                    String message = e.getMessage();
                    if (message.equals("No response from server, try again later")) {
                        if (super.retryCount < 3) {
                            if (!EASSync.suppressAlerts) {
                                // If alerts are suppressed no retry happens and the empty vector
                                // is returned.
                                result = sendRequest(context, account, method, requestBytes);
                            }
                        } else {
                            throw new SyncException(e.getMessage());
                        }
                    } else {
                        throw new SyncException(e.getMessage());
                    }
                }
            } else {
                // When requestActive is already true nothing is sent and an empty vector is
                // returned.
                if (!requestActive) {
                    try {
                        // Picks the timeout: 300000 ms (5 minutes) for GetAttachment or sendmail
                        // in any letter case, and 60000 ms (1 minute) for everything else.
                        if (method.equalsIgnoreCase("GetAttachment") || method.equalsIgnoreCase("sendmail")) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer();
                            timer.schedule(new PingTimeoutTask(this), 300000L);
                        } else {
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer();
                            timer.schedule(new PingTimeoutTask(this), 60000L);
                        }
                        result = super.send(context, account, method, requestBytes);
                        requestActive = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Cancelled on failure so the pending task cannot set timedOut after this
                        // request has already ended.
                        if (timer != null) {
                            timer.cancel();
                        }
                        String errorMessage = e.getMessage();
                        if (errorMessage.equals("No response from server, try again later")) {
                            if (super.retryCount < 3) {
                                requestActive = false;
                                timedOut = false;
                                if (!EASSync.suppressAlerts) {
                                    result = sendRequest(context, account, method, requestBytes);
                                }
                            } else {
                                requestActive = false;
                                timedOut = false;
                                throw new SyncException(e.getMessage());
                            }
                        } else {
                            requestActive = false;
                            timedOut = false;
                            throw new SyncException(e.getMessage());
                        }
                    }
                }
                requestActive = false;
                // A timeout raised while send was blocked is handled here: resend while retryCount
                // is below 3, otherwise clear the flag and throw the no-response error.
                if (timedOut && super.retryCount < 3) {
                    timedOut = false;
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (!EASSync.suppressAlerts) {
                        result = sendRequest(context, account, method, requestBytes);
                    }
                } else if (timedOut && super.retryCount >= 3) {
                    timedOut = false;
                    String counterLog = "counter111: " + super.retryCount;
                    if (timer != null) {
                        timer.cancel();
                    }
                    throw new SyncException("No response from server, try again later");
                }
                // Stops the timer on the normal path so it cannot fire once the reply is in.
                if (timer != null) {
                    timer.cancel();
                }
            }
            return result;
        } catch (Throwable thrown) {
            // Any throwable, including the SyncExceptions created above, leaves unchanged; the
            // throw here only satisfies the compiler, because sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
