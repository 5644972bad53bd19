package com.ralvotix.app;

/** Nothing hosts it; AlBumCommentDetailsActivity reaches changeData through it. */
public class SameGameTrendsFragment extends ShaiShaiRemenFragment {
}
