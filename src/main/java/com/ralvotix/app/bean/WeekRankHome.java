/*
 * Reply type with only BaseObject's errcode and errmsg; comment uses it.
 */
package com.ralvotix.app.bean;

public class WeekRankHome extends BaseObject {
}
