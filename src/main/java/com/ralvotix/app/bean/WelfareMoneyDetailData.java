/*
 * Declares no fields or methods of its own.
 */
package com.ralvotix.app.bean;

public class WelfareMoneyDetailData {
}
