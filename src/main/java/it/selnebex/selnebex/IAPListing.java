package it.selnebex.selnebex;

import it.selnebex.selnebex.customcomps.FActivity;

/**
 * In-app purchase listing of coin packages.
 */
public class IAPListing extends FActivity {
}
