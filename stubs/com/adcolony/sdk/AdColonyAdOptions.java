// Stand-in for the AdColony SDK (compile-only): ad options.
package com.adcolony.sdk;

public class AdColonyAdOptions {
    boolean confirmationDialog, resultsDialog;
    public AdColonyAdOptions enableConfirmationDialog(boolean enable) { confirmationDialog = enable; return this; }
    public AdColonyAdOptions enableResultsDialog(boolean enable) { resultsDialog = enable; return this; }
}
