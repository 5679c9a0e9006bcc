/*
 * Callback invoked when a loaded native ad is clicked.
 */
package app.ads.loader;

public interface AdClickListener {

    void onAdClicked();
}
