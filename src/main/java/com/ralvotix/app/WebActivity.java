package com.ralvotix.app;

/**
 * A web page (extras url, title, invitecode): TaskWebActivity without a task.
 */
public class WebActivity extends TaskWebActivity {
}
