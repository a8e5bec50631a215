/*
 * Builds a tree of labelled amounts, where each node has a total Amount and child nodes, read
 * recursively from JSON and rendered as text. Rendering is depth-first with one "label value" line
 * per node, and only the root appends its own total line after a blank line.
 */
package fr.valvaren.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetailedAmount {
	private static final Logger logger = LoggerFactory.getLogger(DetailedAmount.class);

	private Amount total;
	private String label;
	private List<DetailedAmount> details;

	/**
	 * The label is also written into the total Amount, so passing a copy from Amount.readOnlyCopy
	 * makes this constructor throw UnsupportedOperationException.
	 */
	public DetailedAmount(Amount total, String label) {
		if(total == null)
			throw new IllegalArgumentException("total must not be null");
		if(label == null)
			throw new IllegalArgumentException("label must not be null");
		this.total = total;
		this.label = label;
		total.setLabel(label);
		details = new ArrayList<DetailedAmount>();
	}

	public static DetailedAmount fromJson(JSONObject obj) {
		DetailedAmount ret = null;

		// A missing total or label throws, but inside the detail loop below the same failure is
		// logged and only that child is skipped.
		if (!obj.has("total"))
			throw new IllegalArgumentException("Detailed amount JSON object is not valid: no total");
		if (!obj.has("label"))
			throw new IllegalArgumentException("Detailed amount JSON object is not valid: no label");

		ret = new DetailedAmount(Amount.fromJson(obj.optJSONObject("total")), obj.optString("label"));

		if(obj.has("detailedAmounts")) {
			JSONArray details = obj.optJSONArray("detailedAmounts");
			if(details != null) {
				for(int arrayIdx = 0; arrayIdx < details.length(); arrayIdx++) {
					DetailedAmount detail;
					try {
						detail = DetailedAmount.fromJson(details.getJSONObject(arrayIdx));
						ret.addDetail(detail);
					} catch (JSONException ex) {
						logger.warn("Detail amount wrong format: ", ex);
					} catch (IllegalArgumentException ex) {
						logger.warn("Failed to create detail amount: ", ex);
					}
				}
			} else {
				logger.debug("Unable to parse details from JSON detailed amount object: details are not an array");
			}
		}

		return ret;
	}

	/**
	 * Children are called with false, so only the outermost call prints its own total.
	 */
	private String formatDetails(boolean total) {

		StringBuilder ret = new StringBuilder();
		for(DetailedAmount detail : details) {
			ret.append(detail.getLabel());
			ret.append(" ");
			ret.append(detail.getTotal().formatWithSymbol());
			ret.append('\n');
			ret.append(detail.formatDetails(false));
		}

		if(total) {
			ret.append('\n');
			ret.append(this.total.getLabel());
			ret.append(" ");
			ret.append(this.total.formatWithSymbol());
			ret.append('\n');
		}

		return ret.toString();
	}

	public void addDetail(DetailedAmount detail) {
		// contains relies on equals, which this class does not override, so only the very same
		// object is kept out twice.
		if(!details.contains(detail)) 
			details.add(detail);
	}

	public String format() {
		return formatDetails(true);
	}

	public List<DetailedAmount> getDetails() {
		return Collections.unmodifiableList(details);
	}

	public String getLabel() {
		return label;
	}

	public Amount getTotal() {
		return total;
	}

	public boolean hasDetails() {

		return !details.isEmpty();
	}
}
