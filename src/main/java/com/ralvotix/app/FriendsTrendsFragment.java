package com.ralvotix.app;

/** Nothing hosts it; AlBumCommentDetailsActivity reaches changeData through it. */
public class FriendsTrendsFragment extends ShaiShaiRemenFragment {
}
