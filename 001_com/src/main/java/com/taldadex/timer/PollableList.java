/*
 * Holds the pollables that fall due in one timer slot. The copy-on-write list lets readers iterate
 * it while other threads add to it.
 */
package com.taldadex.timer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PollableList {

	List<Pollable> list = new CopyOnWriteArrayList<Pollable>();

	public void add(Pollable notifier) {
		list.add(notifier);
	}

	public List<Pollable> getList() {
		return this.list;
	}

	public void clear() {
		list.clear();
	}

}
