/*
 * Waits until every factor of the given tests is ready, then calls downloadCompletion with the
 * tests. runTask registers as an Observer on each factor and keeps the unready ones in waitingFor.
 * update removes each factor as it reports ready and fires the completion when the count reaches
 * zero. Both methods are synchronized, so a notification arriving during registration waits until
 * runTask has built its list.
 */
package com.calnenix.mobile.analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

class WTOptTaskWaitForFactorDownloads extends WTTask<Void> implements Observer {
	protected List<WTOptTest> tests = null;
	protected ICompletionCallback downloadCompletion = null;
	private boolean isCancelled = false;
	private List<WTOptFactor> waitingFor = new ArrayList<>();
	private int waitingForCount = 0;

	protected interface ICompletionCallback {
		void completeBlock(List<WTOptTest> list, String str);
	}

	@Override
	protected boolean canBeDisabled() {
		return true;
	}

	protected WTOptTaskWaitForFactorDownloads() {
	}

	@Override
	protected synchronized Void runTask() throws Exception {
		if (this.isCancelled) {
			return null;
		}
		if (this.tests != null) {
			for (WTOptTest test : this.tests) {
				Iterator<WTOptFactor> it = test.factors.iterator();
				while (it.hasNext()) {
					WTOptFactor f = it.next();
					// The observer is added before isReady is checked, so a factor that becomes
					// ready right after the check still notifies. Factors already ready drop the
					// observer again.
					f.addObserver(this);
					if (!f.isReady()) {
						this.waitingForCount++;
						this.waitingFor.add(f);
					} else {
						f.deleteObserver(this);
					}
				}
			}
		}
		if (this.waitingForCount == 0) {
			if (this.downloadCompletion != null) {
				this.downloadCompletion.completeBlock(this.tests, null);
			}
			completeOperation();
		}
		return null;
	}

	@Override
	protected void cancelTask() {
		super.cancelTask();
		this.isCancelled = true;
	}

	@Override
	public synchronized void update(Observable observable, Object data) {
		// The factor is taken from the notification data, not from the Observable. Repeated
		// notifications, or ones for factors not in waitingFor, are ignored.
		WTOptFactor factor = (WTOptFactor) data;
		if (factor.isReady()) {
			factor.deleteObserver(this);
			if (!this.waitingFor.remove(factor)) {
				return;
			}
			this.waitingForCount--;
			if (this.waitingForCount == 0) {
				if (this.downloadCompletion != null) {
					this.downloadCompletion.completeBlock(this.tests, null);
				}
				completeOperation();
			}
		}
	}

	private void completeOperation() {
		for (WTOptFactor factor : this.waitingFor) {
			factor.deleteObserver(this);
		}
	}
}
