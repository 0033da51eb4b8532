/*
 * Carries a notification's name plus an optional object and map, both null until set.
 */
package zalnorix.bll.netUpdate.NUNotificationCenter;

import java.util.Map;

public class NotificationParam {
	public String name;
	public Object obj;
	public Map<String, Object> userInfo;
	public NotificationParam() {
		name = "";
		obj = null;
		userInfo = null;
	}
};
