package zalnorix.bll.netUpdate.NUNotificationCenter;

import java.util.ArrayList;

public class NUNotificationCenter {
	/**
	 * Entries are kept in registration order and duplicates are allowed; a responder added twice
	 * for one name is called twice per notification.
	 */
	private static ArrayList<NUNotificationItem> observers = new ArrayList<NUNotificationItem>();
	static class NUNotificationItem {
		public String type;
		public NUCallbackWrapper callback;
		public NUNotificationItem(String type, NUCallbackWrapper callback) {
			this.type = type; this.callback = callback;
		}
	}
	public static void SendNotification(String name, NotificationParam param) {
		// A null param is replaced so observers never receive null, and any name already in param
		// is overwritten.
		if (param == null) { param = new NotificationParam(); };
		param.name = name;
		// Callbacks run on the sender's thread while the lock is held. They go to the observers of
		// the moment the notification is sent, so a callback may add or remove observers, and one
		// that throws does not keep the notification from the observers after it.
		synchronized(observers) {
			for(NUNotificationItem item : new ArrayList<NUNotificationItem>(observers)) {
				try {
					if (item.type.equals(name)) { item.callback.run(param); }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public static void AddObserver(NUNotificationsBase callback, String name) {
		synchronized(observers) {
			observers.add(new NUNotificationItem(name, new NUCallbackWrapper(callback, name)));
		}
	}
	public static void removeAllObserver() {		
		synchronized(observers) {
			observers.clear();
		}
	}
	public static void deleteObserver(NUNotificationsBase callback, String name) {
		synchronized(observers) {
			for(NUNotificationItem obs : observers) {
				// Matches by type and responder equals(); only the first matching entry is
				// removed.
				if ((obs.type.equals(name)) && (obs.callback.getResponder().equals(callback))) {
					observers.remove(obs);
					// Leaving the loop right after remove is required, because continuing the
					// for-each over the changed list would throw.
					break;
				}
			}
		}
	}
}
