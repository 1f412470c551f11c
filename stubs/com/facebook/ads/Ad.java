// Stand-in for Facebook Audience Network, an ad service that can't be reached from here.
package com.facebook.ads;

/**
 * An ad that reports to an AdListener.
 */
public interface Ad {
}
