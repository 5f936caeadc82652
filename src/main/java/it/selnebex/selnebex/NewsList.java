package it.selnebex.selnebex;

import it.selnebex.selnebex.customcomps.FActivity;

/**
 * List of news posts (optional extra "newsId" from a push).
 */
public class NewsList extends FActivity {
}
