package com.ralvotix.app;

/**
 * MainActivity's event tab: the home tab's event list.
 */
public class EventFragment extends HomePageFragment {
}
