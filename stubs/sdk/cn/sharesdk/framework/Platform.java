// Stand-in for ShareSDK: the platform a share went to (here only a name).
package cn.sharesdk.framework;

public class Platform {
	private String mName;

	public Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
