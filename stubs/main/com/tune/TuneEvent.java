/*
 * Stand-in for Tune's event (com.tune.TuneEvent), which no package registry serves: the event's
 * name and the fields the project sets, shown by toString.
 */
package com.tune;

public class TuneEvent {
	private final String name;
	private final StringBuilder fields = new StringBuilder();

	public TuneEvent(String name) {
		this.name = name;
	}

	public TuneEvent withRevenue(double revenue) {
		return with("revenue", revenue);
	}

	public TuneEvent withCurrencyCode(String currencyCode) {
		return with("currency", currencyCode);
	}

	public TuneEvent withAdvertiserRefId(String refId) {
		return with("refId", refId);
	}

	public TuneEvent withLevel(int level) {
		return with("level", level);
	}

	private TuneEvent with(String field, Object value) {
		fields.append(' ').append(field).append('=').append(value);
		return this;
	}

	@Override
	public String toString() {
		return name + fields;
	}
}
