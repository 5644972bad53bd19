// Stand-in for the Umeng push SDK: the app only declares a field of this type.
package com.umeng.message;

public class PushAgent {
}
