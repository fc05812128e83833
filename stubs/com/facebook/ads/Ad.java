// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: an ad that the listeners hear about.
package com.facebook.ads;

public interface Ad {
}
